/*
 * Handles the reply to a payment. On err_code "0" it stores the response and its url_struk in
 * MemoryStore under "response_payment" and "url_struck", then downloads the receipt PDF from that
 * URL. Otherwise it shows err_msg, and the progress dialog is hidden at the end either way.
 */
package com.aldelin.mobile.handlers;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.aldelin.mobile.uis.InfoDialog;
import com.aldelin.mobile.uis.ProgressDialog;
import com.aldelin.mobile.utils.DownloadPDF;
import com.aldelin.mobile.utils.MemoryStore;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DoPaymentResponseHandler extends BaseResponseHandler {

    /**
     * Leaves fragmentManager null, and the error dialog below then receives that null.
     */
    public DoPaymentResponseHandler(Context context) {
        super(context);
    }

    public DoPaymentResponseHandler(Context context, FragmentManager fragmentManager) {
        super(context, fragmentManager);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject responseJson) {
        super.onSuccess(statusCode, headers, responseJson);

        try {
            if(responseJson.get("err_code").toString().equalsIgnoreCase("0")) {
                MemoryStore.set(context, "response_payment", responseJson);
                MemoryStore.set(context, "url_struck", (String) responseJson.get("url_struk"));

                // run is called directly, not handed to a thread, so it executes inside this
                // callback before the progress dialog is hidden. context must be an
                // AppCompatActivity for the cast.
                DownloadPDF.download((AppCompatActivity) context, responseJson.getString("url_struk")).run();
            } else {
                InfoDialog.show(fragmentManager, "Pembayaran Tidak Berhasil", (String) responseJson.get("err_msg"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ProgressDialog.hide();
    }
}
