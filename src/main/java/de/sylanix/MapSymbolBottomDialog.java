/*
 * Bottom sheet that shows one map symbol's title and optional image. When a page link is set, it
 * also shows a details button that passes the link and title to the listener. The values and the
 * listener arrive only through the package-private constructor, so a sheet the system rebuilds
 * without them closes itself in onCreate. The listener is also told when the sheet is destroyed.
 */
package de.sylanix;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.vmapit.gba.utils.StringUtils;

public class MapSymbolBottomDialog extends BottomSheetDialogFragment {

    private String title;
    private String image;
    private String pageLink;

    private SymbolBottomDialogListener listener;

    /**
     * Used when the system recreates the sheet, for example after a rotation. The listener is not
     * kept then, so onCreate closes the sheet.
     */
    public MapSymbolBottomDialog() {
    }

    /**
     * All four values are held only in plain fields and not in fragment arguments, so none of them
     * survives recreation.
     */
    MapSymbolBottomDialog(String title, String image, String page, SymbolBottomDialogListener listener) {
        this.title = title;
        this.image = image;
        this.pageLink = page;
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dismissing here, before any view is built, keeps a recreated sheet from showing up with
        // a null title and image.
        if (listener == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.marker_bottomsheet, container, false);

        ImageView img = v.findViewById(R.id.marker_thumb);
        // A null or empty image leaves the thumbnail as the layout defines it.
        if(StringUtils.isNotEmpty(image)) {
            Glide.with(getContext()).load(image).into(img);
        }

        TextView txt = v.findViewById(R.id.marker_title);
        txt.setText(title);

        // The button is always looked up, but its group is shown and wired only when a page link
        // exists. Otherwise the group keeps the visibility the layout gives it.
        detailsButton = v.findViewById(R.id.showDetailsButton);
        if(StringUtils.isNotEmpty(pageLink)) {
            v.findViewById(R.id.showDetailsGroup).setVisibility(View.VISIBLE);
            // A fixed tint parsed from a hex color string replaces the button's theme color.
            detailsButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#722b3f")));
            detailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fields are read at click time, so the link and title are the ones given
                    // at construction.
                    listener.openDetailPage(pageLink, title);
                }
            });
        }

        return v;
    }

    private FloatingActionButton detailsButton;

    /**
     * Callbacks the host supplies: one opens the detail page for a link and title, the other
     * reports that the sheet was destroyed.
     */
    public interface SymbolBottomDialogListener {
        void openDetailPage(String url, String title);
        void onDestroy();
    }

    @Override
    public void onDestroy() {
        // The listener is notified after the fragment's own teardown. A recreated sheet has none.
        super.onDestroy();
        if (listener != null) {
            listener.onDestroy();
        }
    }
}
