/*
 * Supplies station names to an auto-complete text field and narrows them as the user types. The
 * constructor keeps a full copy of the list. The filter's performFiltering matches the typed text
 * against that copy on a worker thread, and publishResults then swaps the matches into the list
 * that getView reads by position. Only this adapter's own filter is handed out through getFilter,
 * so ArrayAdapter's built-in filtering never runs.
 */
package com.aldelin.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.aldelin.mobile.R;
import com.aldelin.mobile.utils.Util;

import java.util.ArrayList;

public class AutoCompleteListViewAdapter extends ArrayAdapter<String> {
    private ArrayList<String> items;
    private ArrayList<String> itemsAll;
    private ArrayList<String> suggestions;
    private Context context;
    private int resourceID;

    public AutoCompleteListViewAdapter(Context context, int viewResourceId, ArrayList<String> items) {
        // With no list given, the stations from Util.getStations become the adapter's own list.
        super(context, viewResourceId, items != null ? items : (items = Util.getStations(context)));

        this.context = context;
        this.items = items;
        // itemsAll and suggestions are separate list objects from items. itemsAll keeps the full
        // set to filter against, because publishResults clears and refills the adapter's own
        // list, which is items.
        itemsAll = (ArrayList<String>) items.clone();
        suggestions = (ArrayList<String>) items.clone();

        resourceID = viewResourceId;
    }


    /**
     * Reuses convertView when one is given; otherwise it inflates the layout passed to the
     * constructor with no parent. The text goes into the view with id list_item_station, and a
     * null entry or a layout without that view leaves the row as inflated.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resourceID, null);
        }

        String station = items.get(position);

        if (station != null) {
            TextView stationListItem = (TextView) v.findViewById(R.id.list_item_station);

            if (stationListItem != null) {
                stationListItem.setText(station);
            }
        }

        return v;
    }

    Filter nameFilter = new Filter() {
        // Gives the auto-complete field the station name itself as the text to place when a
        // suggestion is picked.
        public String convertResultToString(Object resultValue) {
            return resultValue.toString();
        }

        // Matching ignores case and looks for the typed text anywhere in the name, so "ban"
        // matches "Bandung". A null constraint, or any exception, yields results with count 0.
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults;

            try {
                // Each pass fills a new list and hands it over as results.values, so a later pass
                // never changes the list that publishResults is reading.
                suggestions = new ArrayList<String>();

                if (constraint != null) {
                    for (String station : itemsAll) {
                        if (station.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            suggestions.add(station);
                        }
                    }

                    filterResults = new FilterResults();
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                } else {
                    suggestions.clear();
                    filterResults = new FilterResults();
                }
            } catch ( Exception e ) {
                filterResults = new FilterResults();
            }

            return filterResults;
        }

        // Only a non-empty result replaces the list. With zero matches the list keeps whatever the
        // previous pass left, and an exception here is swallowed without changing anything.
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                ArrayList<String> filteredList = (ArrayList<String>) results.values;

                if (results.count > 0) {
                    clear();
                    for (String c : filteredList) {
                        add(c);
                    }

                    notifyDataSetChanged();
                }
            } catch ( Exception ignored ) {

            }
        }
    };

    @Override
    public Filter getFilter() {
        return nameFilter;
    }
}
