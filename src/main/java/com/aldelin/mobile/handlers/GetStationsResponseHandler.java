/*
 * Loads the station list quietly. No progress dialog opens on start. On success the whole JSON
 * reply is stored in MemoryStore as "org_des". On a failure the host activity closes after 2000
 * ms. statusText is stored but not read in this class.
 */
package com.aldelin.mobile.handlers;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.aldelin.mobile.utils.MemoryStore;
import com.aldelin.mobile.utils.Util;

import org.apache.http.Header;
import org.json.JSONObject;

public class GetStationsResponseHandler extends BaseResponseHandler {

    protected TextView statusText;

    public GetStationsResponseHandler(Context context, TextView statusText) {
        super(context);
        this.statusText = statusText;
    }

    @Override
    public void onStart() {
        // no progress dialog while loading stations
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject responseJson) {
        // called when response HTTP status is "4XX" (eg. 401, 403, 404)
        Util.waitForSecondsAndFinish(2000, (AppCompatActivity) context);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject responseJson) {
        super.onSuccess(statusCode, headers, responseJson);

        // There is no err_code check here; any successful JSON reply is stored as it is.
        MemoryStore.set(context, "org_des", responseJson);
    }
}
