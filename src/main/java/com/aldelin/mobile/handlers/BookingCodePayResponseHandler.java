/*
 * Handles the reply to paying by booking code. On err_code "0" it shows a success dialog. It
 * stores the whole response and its url_struk in MemoryStore under "response_payment" and
 * "url_struck". It then asks the UserActivity host to switch to the payment result view. Any other
 * code shows err_msg, and the progress dialog is hidden afterwards either way.
 */
package com.aldelin.mobile.handlers;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.aldelin.mobile.activities.UserActivity;
import com.aldelin.mobile.uis.InfoDialog;
import com.aldelin.mobile.uis.ProgressDialog;
import com.aldelin.mobile.utils.MemoryStore;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingCodePayResponseHandler extends BaseResponseHandler {

    public BookingCodePayResponseHandler(Context context, FragmentManager fragmentManager) {
        super(context, fragmentManager);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject responseJson) {
        super.onSuccess(statusCode, headers, responseJson);

        try {
            if(responseJson.get("err_code").toString().equalsIgnoreCase("0")) {
                InfoDialog.show(fragmentManager, "Pembayaran Berhasil", "Pembayaran anda berhasil, silahkan print struk melalui member area.");

                // DO SWITCH PAYMENT RESULT
                UserActivity userActivity = (UserActivity) this.context;

                // Both entries are written before the view switch below, so they are present when
                // it runs.
                MemoryStore.set(context, "response_payment", responseJson);
                MemoryStore.set(context, "url_struck", (String) responseJson.get("url_struk"));

                // context must be a UserActivity; the cast above throws ClassCastException
                // otherwise.
                userActivity.switchToBookingPaymentResult();
            } else {
                InfoDialog.show(fragmentManager, "Payment Tidak Berhasil", (String) responseJson.get("err_msg"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ProgressDialog.hide();
    }
}
