/*
 * Shows POI maps in a RecyclerView, sorted by name, with a name filter and an A–Z section index.
 * setFullList stores a master copy, and it must be called before filtering because the filter
 * reads that copy. The filter's matches go to submitList, which sorts them in place before
 * DiffUtil compares them with the shown list. Each row shows the name and an optional preview
 * image, and taps on either are forwarded to the ItemClickListener given at construction. The
 * section index scans the currently shown list, not the master copy.
 */
package de.sylanix;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MapBoxPoiListAdapter extends ListAdapter<Map, MapBoxPoiListAdapter.MyViewHolder> implements Filterable, SectionIndexer {
    /**
     * Row tap callbacks: a tap on the image reports onMarkerClicked and a tap on the name text
     * reports onTextClicked, each with the bound POI map.
     */
    interface ItemClickListener {
        void onMarkerClicked(Map poi);
        void onTextClicked(Map poi);
    }

    /**
     * The section labels are only the 26 uppercase Latin letters. A name that starts with a
     * lowercase letter, a digit or an umlaut matches none of them.
     */
    List<String> sections = Arrays.asList("A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z");

    private final DecimalFormat df = new DecimalFormat();

    private List<Map> fullList;
    private Filter myFilter;
    private ItemClickListener myListener;

    /**
     * The diff callback decides item identity for every submitList call, and the listener is
     * shared by all rows.
     */
    MapBoxPoiListAdapter (@NonNull DiffUtil.ItemCallback<Map> diffCallback,ItemClickListener listener) {
        super(diffCallback);
        df.setMaximumFractionDigits(2);

        myFilter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Map> filteredList = new ArrayList<>();

                // A null or empty query restores every entry of the master list.
                if (constraint == null || constraint.length() == 0) {
                    filteredList.addAll(fullList);
                } else {
                    // Matching is a case-insensitive substring test on the name. The query is
                    // trimmed but the name is not; for example " Gir" becomes "gir" and matches
                    // "Giraffe".
                    String filterPattern = constraint.toString().toLowerCase().trim();

                    for (Map item : fullList) {
                        if (item.get("name").toString().toLowerCase().contains(filterPattern)) {
                            filteredList.add(item);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filteredList;

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the main thread, so the new list is sorted and diffed
                // from there.
                submitList((List) results.values);
            }
        };
        this.myListener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.map_poi_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public void submitList(@Nullable List<Map> list) {

        // The caller's list is sorted in place by String.compareTo on the name, which is
        // case-sensitive. Every uppercase letter sorts before any lowercase one, so "Zebra" comes
        // before "affe".
        Collections.sort(list, new Comparator<Map>() {
            @Override
            public int compare(Map o1, Map o2) {
                String o1_name = o1.get("name").toString();
                String o2_name = o2.get("name").toString();
                return o1_name.compareTo(o2_name);
            }
        });
        // DiffUtil then compares this sorted list with the current one, using the callback passed
        // to the constructor.
        super.submitList(list);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView title, dist;
        private ImageView image;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.poi_title);
            image = itemView.findViewById(R.id.poi_image);
            dist = itemView.findViewById(R.id.poi_distance);
        }

        /**
         * The listeners are set again on every bind, so a recycled row reports the POI it now
         * shows and not an earlier one.
         */
        void bind(final Map poi) {
            title.setText(poi.get("name").toString());
            title.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    myListener.onTextClicked(poi);
                }
            });

            // Clearing the image when there is no preview stops a recycled row from keeping an
            // earlier POI's picture.
            if(poi.containsKey("preview")) {
                Glide.with(this.itemView.getContext()).load(poi.get("preview").toString()).into(image);
            } else {
                Glide.with(this.itemView.getContext()).clear(image);
            }

            image.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    myListener.onMarkerClicked(poi);
                }
            });
        }
    }

    public void setFullList(@Nullable List<Map> list) {
        // Copying keeps the filter's source independent of any list the caller later passes to
        // submitList, which would otherwise be sorted in place.
        fullList = new ArrayList<>(list);
    }

    public Filter getFilter() {
        return myFilter;
    }

    @Override
    public Object[] getSections() {
        return sections.toArray(new String[0]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Returns the index of the first shown item whose name starts with the section letter;
        // with sorted data this is the top of that letter's run. sectionIndex must be 0–25, or
        // sections.get throws. If nothing matches, for example no name starts with "Q", the result
        // is 0, the top of the list.
        List<Map> items = getCurrentList();
        int idx=0;
        String section = sections.get(sectionIndex);
        for(Map item : items) {
            String name = item.get("name").toString();
            if(name.startsWith(section)) {
                return idx;
            }
            idx++;
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }
}
