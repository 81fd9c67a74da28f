/*
 * Asks the user to confirm the picked seats. On confirmation it sends an encrypted manual seat
 * request, built from the stored booking code and the selection text, to
 * DoChooseSeatResponseHandler. show() rebuilds the dialog on every call and stores the connection
 * detector in a static field that the button handler reads.
 */
package com.aldelin.mobile.uis;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.loopj.android.http.RequestParams;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.aldelin.mobile.R;
import com.aldelin.mobile.handlers.DoChooseSeatResponseHandler;
import com.aldelin.mobile.utils.Account;
import com.aldelin.mobile.utils.FmssRequestEncryptor;
import com.aldelin.mobile.utils.InternetConnectionDetector;
import com.aldelin.mobile.utils.MemoryStore;
import com.aldelin.mobile.utils.RequestHandler;
import com.aldelin.mobile.utils.Tag;
import com.aldelin.mobile.utils.Util;

public class ChangeSeatConfirmDialog {

    private static DialogFragment fragment = null;
    static InternetConnectionDetector _cd;
    /**
     * Because this is static, it keeps the result of the last connection check across dialogs.
     */
    static Boolean isConnectionExist = false;

    private static void init(final Context context, final String selectedSeats, InternetConnectionDetector cd) {
        _cd = cd;
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                // Connectivity is checked at press time; without a connection only an info dialog
                // appears and no request is sent.
                isConnectionExist = _cd.isConnectingToInternet();
                if (isConnectionExist) {
                    RequestParams request = new RequestParams();
                    // The selection text must be a dashed wagon value, a space, then the seats.
                    // For example, "K-3 5A,5B" gives parts ["K-3","5A,5B"] and partClasses
                    // ["K","3"], which are sent as three separate colon fields.
                    String[] parts = selectedSeats.split(" ");
                    String[] partClasses = parts[0].split("[\\-]");
                    String requestString = "";

                    try {
                        requestString = FmssRequestEncryptor.encrypt("manual_seat=" + MemoryStore.get(context, "booking_code") + ":" + partClasses[0] + ":" + partClasses[1] + ":" + parts[1] + ":" + Account.ID_OUTLET + ":" + Account.PIN + ":" + Account.TRANSACTION_ID + ":" + Tag.VIA + ":" + Account.REQUEST_KEY + ":" + Account.getDeviceMacAddress(context), Util.getWib());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    request.add(requestString, "");
                    FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
                    // selectedSeats is passed on, so the response handler receives the same text
                    // the user confirmed.
                    RequestHandler.doRequest(context, request, new DoChooseSeatResponseHandler(context, fragmentManager, selectedSeats));
                } else {
                    InfoDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "Tidak Ada Koneksi", "Koneksi Internet tidak ditemukan, mohon cek koneksi internet anda.");
                }
            }
        };

        builder
                .title("Pilih Kursi")
                .positiveAction(null)
                .negativeAction("Ya")
                .contentView(R.layout.dialog_confirm_change_seat);

        // Unlike the cancel dialog, this one keeps the default cancelable setting.
        fragment = DialogFragment.newInstance(builder);
    }

    public static void show(Context context, FragmentManager fragmentManager, String selectedSeats, InternetConnectionDetector cd) {
        init(context, selectedSeats, cd);
        fragment.show(fragmentManager, null);
    }

    public static void hide() {
        if (fragment != null)
            fragment.dismiss();
    }
}
