/*
 * Handles the reply to cancelling a booking. At request start it closes the cancel confirmation
 * dialog before the base progress dialog opens. On err_code "0" it shows a success dialog and
 * schedules the BookingActivity host to finish after 2000 ms. Otherwise it shows err_msg, and the
 * progress dialog is hidden at the end either way.
 */
package com.aldelin.mobile.handlers;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.aldelin.mobile.activities.BookingActivity;
import com.aldelin.mobile.uis.CancelBookingDialog;
import com.aldelin.mobile.uis.InfoDialog;
import com.aldelin.mobile.uis.ProgressDialog;
import com.aldelin.mobile.utils.Util;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DoCancelBookingResponseHandler extends BaseResponseHandler {

    public DoCancelBookingResponseHandler(Context context, FragmentManager fragmentManager) {
        super(context, fragmentManager);
    }

    @Override
    public void onStart() {
        // Hidden before super.onStart, so the confirmation dialog is gone when the progress dialog
        // appears.
        CancelBookingDialog.hide();
        super.onStart();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject responseJson) {
        super.onSuccess(statusCode, headers, responseJson);

        try {
            if(responseJson.get("err_code").toString().equalsIgnoreCase("0")) {
                InfoDialog.show(fragmentManager, "Pembatalan Berhasil", "Pembatalan kode booking anda berhasil.");

                // context must be a BookingActivity, or this cast throws. It closes 2000 ms later,
                // off the main thread, so the dialog shows first.
                BookingActivity bookingActivity = (BookingActivity) this.context;
                Util.waitForSecondsAndFinish(2000, bookingActivity);
            } else {
                InfoDialog.show(fragmentManager, "Pembatalan Tidak Berhasil", (String) responseJson.get("err_msg"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs right away, well before the delayed finish scheduled above.
        ProgressDialog.hide();
    }
}
