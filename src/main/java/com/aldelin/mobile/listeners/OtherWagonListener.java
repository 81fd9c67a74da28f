/*
 * Opens the wagon picker on click. It first wipes the stored seat count and seat text, so picking
 * another wagon starts a fresh seat selection. It then turns each wagon entry into a label and
 * passes the labels, the raw data, the wagon view and the booking fragment to WagonOptionDialog.
 */
package com.aldelin.mobile.listeners;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.aldelin.mobile.fragments.booking.BookingChangeSeatFragment;
import com.aldelin.mobile.uis.WagonOptionDialog;
import com.aldelin.mobile.utils.MemoryStore;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Class for executing view event
 *
 */
public class OtherWagonListener extends BaseEventListener {
    private BookingChangeSeatFragment fragment;
    private JSONArray wagonData;
    private View wagon;

    public OtherWagonListener(Context context, BookingChangeSeatFragment fragment, View wagon, JSONArray wagonData) {
        super(context);
        this.fragment = fragment;
        this.wagon = wagon;
        this.wagonData = wagonData;
    }

    @Override
    public void onClick(View view) {
        // The store is cleared before parsing, so the selection is reset even when the JSON below
        // fails and no dialog appears.
        MemoryStore.set(this.context, "seat_selected_count", null);
        MemoryStore.set(this.context, "seat_selected_text", null);
        try {
            String[] wagonsArray = new String[wagonData.length()];
            for (int i = 0; i < this.wagonData.length(); i++) {
                // Each entry is itself an array whose first two strings are joined with a dash, so
                // ["K","3"] becomes the label "K-3".
                wagonsArray[i] = this.wagonData.getJSONArray(i).getString(0) + "-" + this.wagonData.getJSONArray(i).getString(1);
            }
            WagonOptionDialog.get(fragment, wagon, this.wagonData, wagonsArray).show(((AppCompatActivity)this.context).getSupportFragmentManager(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
