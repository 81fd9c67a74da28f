/*
 * Handles the reply to a seat-change request. It first closes the seat-change confirmation dialog,
 * whatever the outcome. On err_code "0" it stores the chosen seats as both the current and history
 * seat-change values, updates the global transaction id, sets Account.IS_FROM_CHOOSE_SEAT and
 * navigates back. On failure it strips the last tried seat from the stored selection text and
 * shows err_msg.
 */
package com.aldelin.mobile.handlers;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.aldelin.mobile.uis.ChangeSeatConfirmDialog;
import com.aldelin.mobile.uis.InfoDialog;
import com.aldelin.mobile.uis.ProgressDialog;
import com.aldelin.mobile.utils.Account;
import com.aldelin.mobile.utils.MemoryStore;
import com.aldelin.mobile.utils.Util;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DoChooseSeatResponseHandler extends BaseResponseHandler {

    /**
     * Seat text given by the caller and stored as-is on success; null with the one-argument
     * constructor.
     */
    private String selectedSeats;

    /**
     * Leaves selectedSeats and fragmentManager null, so a success stores null seat values.
     */
    public DoChooseSeatResponseHandler(Context context) {
        super(context);
    }

    public DoChooseSeatResponseHandler(Context context, FragmentManager fragmentManager, String selectedSeats) {
        super(context, fragmentManager);
        this.selectedSeats = selectedSeats;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject responseJson) {

        super.onSuccess(statusCode, headers, responseJson);
        // Closed before the err_code check, so it goes away on both success and server-side
        // rejection.
        ChangeSeatConfirmDialog.hide();
        try {
            if(responseJson.get("err_code").toString().equalsIgnoreCase("0")) {

                InfoDialog.show(fragmentManager, "Berhasil", "Pindah kursi anda berhasil.");

                MemoryStore.set(context, "change_seats_value", selectedSeats);
                // The same text goes into both keys, so current and history agree right after a
                // successful change.
                MemoryStore.set(context, "change_seats_value_history", selectedSeats);

                Account.TRANSACTION_ID = String.valueOf(responseJson.get("id_transaksi"));

                // Global flag set to true here; nothing in this class resets it.
                Account.IS_FROM_CHOOSE_SEAT = true;
                Log.i("ID TRANSAKSI", "ID TRANSAKSI SETELAH PINDAH KURSI : " + Account.TRANSACTION_ID);

                ((AppCompatActivity) context).onBackPressed();
            } else {
                // On failure, removes the last tried seat from seat_selected_text. Example:
                // "EKS-1 1A,2B" with last "2B" gives "EKS-1 1A", and with last "1A" "EKS-1 2B".
                String lastSeatSelected = MemoryStore.get(this.context, "last_seat_selected").toString();

                // The trimmed text replaces the stored selection before the error dialog appears.
                MemoryStore.set(this.context, "seat_selected_text",
                        Util.removeSeat(MemoryStore.get(this.context, "seat_selected_text").toString(), lastSeatSelected));

                InfoDialog.show(fragmentManager, "Gagal Pindah Kursi", (String) responseJson.get("err_msg"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Hidden after navigation or the error dialog, and also after a JSONException.
        ProgressDialog.hide();
    }
}
