/*
 * Handles the schedule search reply. It hides the progress dialog first. On err_code "0" it stores
 * the "schedule" array in MemoryStore, sets the global Account.MID from "mid" and starts
 * BookingActivity. Otherwise it shows err_msg through the host activity's fragment manager.
 */
package com.aldelin.mobile.handlers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.aldelin.mobile.activities.BookingActivity;
import com.aldelin.mobile.uis.InfoDialog;
import com.aldelin.mobile.uis.ProgressDialog;
import com.aldelin.mobile.utils.Account;
import com.aldelin.mobile.utils.MemoryStore;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSchedulesResponseHandler extends BaseResponseHandler {

    public GetSchedulesResponseHandler(Context context, FragmentManager fragmentManager) {
        super(context, fragmentManager);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject responseJson) {

        super.onSuccess(statusCode, headers, responseJson);

        ArrayList result = new ArrayList();

        try {
            // Hidden before any parsing, so it is gone even when a missing key sends control to
            // the catch.
            ProgressDialog.hide();

            String errCode = responseJson.getString("err_code");
            if(errCode.equalsIgnoreCase("0")) {
                // schedule must be a JSON array and mid a JSON string; otherwise these casts throw
                // ClassCastException, which the catch does not cover.
                JSONArray scheduleResponse = (JSONArray) responseJson.get("schedule");
                Account.MID = (String) responseJson.get("mid");
                // Stored before BookingActivity is started, so the entry is already set when it
                // launches.
                MemoryStore.set(this.context, "schedules", scheduleResponse);

                Intent intent = new Intent(context, BookingActivity.class);
                context.startActivity(intent);
            } else {
                // context must be an AppCompatActivity for this cast.
                InfoDialog.show(((AppCompatActivity) this.context).getSupportFragmentManager(), "Kesalahan", responseJson.getString("err_msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
