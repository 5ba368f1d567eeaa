/*
 * Lets DiffUtil match POI maps by the string form of their "name" entry. Two maps with equal names
 * count as the same item and as having the same contents, so a change in any other field alone
 * doesn't rebind a row.
 */
package de.sylanix;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import java.util.Map;

public class MapBoxPoiDiffCallback extends DiffUtil.ItemCallback<Map> {
    @Override
    public boolean areItemsTheSame(@NonNull Map oldItem, @NonNull Map newItem) {
        return oldItem.get("name").toString().equals(newItem.get("name").toString());
    }

    @Override
    public boolean areContentsTheSame(@NonNull Map oldItem, @NonNull Map newItem) {
        return areItemsTheSame(oldItem,newItem);
    }
}
