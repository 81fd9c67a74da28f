/*
 * Builds and shows a non-cancelable dialog that asks for a reason to cancel the stored booking.
 * Its action button checks that a reason was typed, then sends an encrypted cancel request through
 * RequestHandler to DoCancelBookingResponseHandler. show() rebuilds the dialog on every call, and
 * hide() dismisses the last one built.
 */
package com.aldelin.mobile.uis;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.aldelin.mobile.R;
import com.aldelin.mobile.handlers.DoCancelBookingResponseHandler;
import com.aldelin.mobile.utils.Account;
import com.aldelin.mobile.utils.FmssRequestEncryptor;
import com.aldelin.mobile.utils.MemoryStore;
import com.aldelin.mobile.utils.RequestHandler;
import com.aldelin.mobile.utils.Tag;
import com.aldelin.mobile.utils.Util;

public class CancelBookingDialog {

    /**
     * Holds the most recently built dialog so hide() can reach it; it stays null until the first
     * show.
     */
    private static DialogFragment fragment = null;

    private static void init(final Context context) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                TextView bookingCode = (TextView) dialog.findViewById(R.id.booking_code_text);
                // The booking code is read from MemoryStore each time the dialog view is built.
                bookingCode.setText("Kode Booking : " + MemoryStore.get(context, "booking_code"));

            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                EditText reason = (EditText) fragment.getDialog().findViewById(R.id.cancel_booking_input);

                if (reason.getText().toString().trim().equalsIgnoreCase("")) {
                    InfoDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "Info", "Mohon isi alasan anda membatalkan booking.");
                } else {
                    RequestParams request = new RequestParams();
                    String requestString = "";

                    try {
                        // Fields are joined with colons, so colons in the reason become spaces
                        // before spaces become plus signs: "late: sorry" turns into "late++sorry".
                        // If encryption throws, the trace is printed and requestString stays
                        // empty.
                        requestString = FmssRequestEncryptor.encrypt("cancel_book=" + MemoryStore.get(context, "booking_code") + ":" + reason.getText().toString().replace(":", " ").replace(" ", "+") + ":" + Account.ID_OUTLET + ":" + Account.PIN + ":" + Account.TRANSACTION_ID + ":" + Tag.VIA + ":" + Account.REQUEST_KEY + ":" + Account.getDeviceMacAddress(context), Util.getWib());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The encrypted text goes in as the parameter name, with an empty value.
                    request.add(requestString, "");

                    AppCompatActivity activity = (AppCompatActivity) context;
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    RequestHandler.doRequest(activity, request, new DoCancelBookingResponseHandler(activity, fragmentManager));
                }
            }
        };

        builder
                .title("Pembatalan Booking")
                .positiveAction(null)
                .negativeAction("BATALKAN BOOKING")
                .contentView(R.layout.dialog_cancel_booking);

        fragment = DialogFragment.newInstance(builder);
        // Back presses and outside taps cannot close the dialog, so it stays open until dismissed
        // from code such as hide().
        fragment.setCancelable(false);

    }

    public static void show(Context context, FragmentManager fragmentManager) {
        init(context);
        fragment.show(fragmentManager, null);
    }

    public static void hide() {
        if (fragment != null)
            fragment.dismiss();
    }
}
