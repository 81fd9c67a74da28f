package com.aldelin.mobile.handlers;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.aldelin.mobile.activities.BookingActivity;
import com.aldelin.mobile.uis.InfoDialog;
import com.aldelin.mobile.uis.ProgressDialog;
import com.aldelin.mobile.utils.MemoryStore;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles a seat map request. On success it moves BookingActivity to the seat change screen.
 */
public class GetSeatsResponseHandler extends BaseResponseHandler {

    public GetSeatsResponseHandler(Context context, FragmentManager fragmentManager) {
        super(context, fragmentManager);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject responseJson) {

        super.onSuccess(statusCode, headers, responseJson);

        try {
            if (responseJson.get("err_code").toString().equalsIgnoreCase("0")) {
                // The full response and the seat_null value are both stored before the switch.
                MemoryStore.set(this.context, "seat_result", responseJson);
                MemoryStore.set(this.context, "seat_code", responseJson.get("seat_null"));

                // context must be a BookingActivity, or this cast throws.
                BookingActivity bookingActivity = (BookingActivity) this.context;
                bookingActivity.switchToChangeSeats();
            } else {
                InfoDialog.show(fragmentManager, "Gagal Mendapatkan Data", (String) responseJson.get("err_msg"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ProgressDialog.hide();
    }
}
