/*
 * Handles the reply to a new booking. On err_code "0" it stores the response as "booking_result"
 * and clears both seat-change entries. It records id_transaksi in the global
 * Account.TRANSACTION_ID and book_code in MemoryStore. It then shows the booking code and switches
 * the BookingActivity host to the result view. Otherwise it shows err_msg, and the progress dialog
 * is hidden afterwards in both cases.
 */
package com.aldelin.mobile.handlers;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.aldelin.mobile.activities.BookingActivity;
import com.aldelin.mobile.uis.InfoDialog;
import com.aldelin.mobile.uis.ProgressDialog;
import com.aldelin.mobile.utils.Account;
import com.aldelin.mobile.utils.MemoryStore;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DoBookingResponseHandler extends BaseResponseHandler {

    public DoBookingResponseHandler(Context context, FragmentManager fragmentManager) {
        super(context, fragmentManager);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject responseJson) {

        super.onSuccess(statusCode, headers, responseJson);

        try {
            if(responseJson.get("err_code").toString().equalsIgnoreCase("0")) {
                // SAVE BOOKING RESULT TO MEMORY
                MemoryStore.set(this.context, "booking_result", responseJson);
                // A new booking starts with no seat change of its own.
                MemoryStore.set(this.context, "change_seats_value", null);
                MemoryStore.set(this.context, "change_seats_value_history", null);

                // String.valueOf accepts a numeric or string id alike. If id_transaksi is missing,
                // get throws after booking_result and the seat entries are already written, so the
                // view switch is skipped.
                Account.TRANSACTION_ID = String.valueOf(responseJson.get("id_transaksi"));
                // book_code is stored with its raw JSON type, not forced to a string.
                MemoryStore.set(this.context, "booking_code", responseJson.get("book_code"));

                Log.i("ID TRANSAKSI", "ID TRANSAKSI SETELAH BOOKING : " + Account.TRANSACTION_ID);

                // DO SHOW BOOKING RESULT MESSAGE TO USER
                InfoDialog.show(fragmentManager, "Booking Berhasil", "Kode Booking : " + responseJson.get("book_code"));

                // context must be a BookingActivity, or the cast throws ClassCastException after
                // the success dialog is already shown.
                BookingActivity bookingActivity = (BookingActivity) this.context;
                bookingActivity.switchToBookingResult();
            } else {
                InfoDialog.show(fragmentManager, "Booking Tidak Berhasil", (String) responseJson.get("err_msg"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ProgressDialog.hide();
    }
}
