/*
 * Base JSON handler for the app's HTTP calls. It shows a shared progress dialog when a request
 * starts. On failure it hides the dialog and shows an error dialog asking the user to retry.
 * Successful JSON bodies are only logged here. Subclasses override onSuccess, call super to log,
 * then hide the progress dialog themselves. The three constructors differ only in whether fragment
 * or fragmentManager is set, and the other stays null.
 */
package com.aldelin.mobile.handlers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.aldelin.mobile.uis.InfoDialog;
import com.aldelin.mobile.uis.ProgressDialog;
import com.aldelin.mobile.utils.Tag;

import org.apache.http.Header;
import org.json.JSONObject;

public class BaseResponseHandler extends JsonHttpResponseHandler {

    protected Context context;
    protected Fragment fragment;
    protected FragmentManager fragmentManager;

    public BaseResponseHandler(Context context) {
        this.context = context;
    }

    public BaseResponseHandler(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public BaseResponseHandler(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onStart() {
        // fragmentManager is null here when the handler was built with the one-argument or
        // Fragment constructor.
        ProgressDialog.show(context, fragmentManager);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject responseJson) {
        // called when response HTTP status is "4XX" (eg. 401, 403, 404)
        ProgressDialog.hide();
        // The fixed Indonesian text shows whatever the status code or body was.
        InfoDialog.show(fragmentManager, "Kesalahan", "Permintaan ke server terputus, mohon ulangi sekali lagi.");
    }

    /**
     * Delegating with a null body means both failure kinds hide the progress dialog and show the
     * same message.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
        // called instead when the error body is text or HTML, not JSON
        onFailure(statusCode, headers, e, (JSONObject) null);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject responseJson) {
        // responseJson must be non-null, or toString throws before any subclass logic runs.
        Log.i(Tag.INFO, responseJson.toString());
    }
}
