/*
 * Finds an AutoCompleteTextView inside the given view and fills it through
 * AutoCompleteListViewAdapter with the list from Util.getStations. It also makes a click open the
 * drop-down, so stations can be browsed without typing.
 */
package com.aldelin.mobile.uis;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.aldelin.mobile.R;
import com.aldelin.mobile.adapters.AutoCompleteListViewAdapter;
import com.aldelin.mobile.utils.Util;

import java.util.ArrayList;

public class StationAutoComplete {
    public static AutoCompleteTextView build(Context context, View view, int resourceID) {
        ArrayList origins = Util.getStations(context);
        ArrayAdapter<String> arrayAdapter = new AutoCompleteListViewAdapter(context, R.layout.list_station, origins);

        final AutoCompleteTextView station = (AutoCompleteTextView) view.findViewById(resourceID);
        station.setAdapter(arrayAdapter);

        station.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap opens the suggestion list without waiting for typed text.
                station.showDropDown();
            }
        });

        return station;
    }
}
