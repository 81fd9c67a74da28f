/*
 * Builds a wagon picker for BookingChangeSeatFragment whose list starts with the first choice
 * selected. OKE splits the chosen label at "-" and looks up the matching row in wagonData. It then
 * sets the "after_select_wagon" flag in MemoryStore and hands the row to setWagonLayout before the
 * dialog closes.
 */
package com.aldelin.mobile.uis;

import android.view.View;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.aldelin.mobile.R;
import com.aldelin.mobile.fragments.booking.BookingChangeSeatFragment;
import com.aldelin.mobile.utils.MemoryStore;

import org.json.JSONArray;
import org.json.JSONException;

public class WagonOptionDialog {
    public static DialogFragment get(final BookingChangeSeatFragment fragmentSeat, final View wagon, final JSONArray wagonData, final String[] choices) {
        SimpleDialog.Builder wagonOptionDialog = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                // Labels need a dash: "A-2" gives the parts "A" and "2". Each row of wagonData is
                // an array whose entries 0 and 1 are compared with these parts, ignoring case.
                String wagonString[] = ((String) getSelectedValue()).split("\\-");
                JSONArray wagonDataUsed = null;

                try {
                    // The loop does not stop at a match, so among duplicate rows the last one
                    // wins. With no match, wagonDataUsed stays null when passed to setWagonLayout.
                    for (int i = 0; i < wagonData.length(); i++) {
                        JSONArray row = wagonData.getJSONArray(i);

                        if (row.getString(0).equalsIgnoreCase(wagonString[0])) {
                            if (row.getString(1).equalsIgnoreCase(wagonString[1])) {
                                wagonDataUsed = row;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                MemoryStore.set(fragmentSeat.getActivity(), "after_select_wagon", true);
                fragmentSeat.setWagonLayout(wagon, wagonDataUsed);
                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        wagonOptionDialog.items(choices, 0).title("Pilih Wagon").positiveAction("OKE").negativeAction("BATAL");
        return DialogFragment.newInstance(wagonOptionDialog);
    }
}
