/*
 * Handles the reply to a booking-code inquiry. When err_code is "0" it reveals the receipt box in
 * the given fragment view and renders the HTML in "struk" into its WebView. Otherwise it shows
 * err_msg in a dialog. The progress dialog opened by the base onStart is hidden at the end in
 * every case, including when a JSON key is missing.
 */
package com.aldelin.mobile.handlers;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.aldelin.mobile.R;
import com.aldelin.mobile.uis.InfoDialog;
import com.aldelin.mobile.uis.ProgressDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingCodeInquiryResponseHandler extends BaseResponseHandler {

    private View viewFragment;

    public BookingCodeInquiryResponseHandler(Context context, FragmentManager fragmentManager, View viewFragment) {
        super(context, fragmentManager);
        this.viewFragment = viewFragment;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject responseJson) {

        super.onSuccess(statusCode, headers, responseJson);

        try {
            // err_code is compared as text, so both a numeric 0 and the string "0" count as
            // success.
            if(responseJson.get("err_code").toString().equalsIgnoreCase("0")) {
                // Struk Box
                LinearLayout linearLayoutStruk = (LinearLayout) viewFragment.findViewById(R.id.struck_box);
                // The box is made visible before the HTML loads, so it appears even if "struk" is
                // missing and getString throws.
                linearLayoutStruk.setVisibility(View.VISIBLE);

                // STRUK
                WebView struk = (WebView) viewFragment.findViewById(R.id.inquiry_struck);
                struk.loadDataWithBaseURL(null, responseJson.getString("struk"), "text/html", "UTF-8", null);
            } else {
                // The cast needs err_msg to be a JSON string; any other type throws
                // ClassCastException, which the catch below does not cover.
                InfoDialog.show(fragmentManager, "Error Inquiry", (String) responseJson.get("err_msg"));
            }

        } catch (JSONException e) {
            // A missing key only prints the trace; execution falls through to hide the progress
            // dialog.
            e.printStackTrace();
        }
        ProgressDialog.hide();
    }
}
