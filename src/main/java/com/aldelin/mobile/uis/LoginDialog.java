/*
 * Shows a login form dialog whose LOGIN button is wired as the negative action. On a press it
 * checks connectivity, reads the outlet id, PIN and request key from the dialog_login fields, and
 * sends a signon request through RequestHandler with a LoginResponseHandler. Without a connection
 * it shows the no-connection InfoDialog instead. The fragment sits in one static field, replaced
 * on every show, which hide dismisses.
 */
package com.aldelin.mobile.uis;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.aldelin.mobile.R;
import com.aldelin.mobile.handlers.LoginResponseHandler;
import com.aldelin.mobile.utils.Account;
import com.aldelin.mobile.utils.InternetConnectionDetector;
import com.aldelin.mobile.utils.RequestHandler;
import com.aldelin.mobile.utils.Tag;

public class LoginDialog {
    private static DialogFragment fragment = null;

    /**
     * Holds the result of the latest connectivity check. It is static, so every dialog built here
     * shares it.
     */
    static Boolean isConnectionExist = false;

    /**
     * requestString and cd are captured by the listener and passed on to LoginResponseHandler. The
     * context must be an AppCompatActivity, because its support fragment manager is taken from it.
     */
    private static void init(final Context context, final String requestString, final InternetConnectionDetector cd) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                isConnectionExist = cd.isConnectingToInternet();

                if (isConnectionExist == true) {
                    EditText idOutletInput = ((EditText) fragment.getDialog().findViewById(R.id.id_outlet_input));
                    String idOutlet = idOutletInput.getText().toString();

                    EditText pinInput = ((EditText) fragment.getDialog().findViewById(R.id.pin_input));
                    String pin = pinInput.getText().toString();

                    EditText requestKeyInput = ((EditText) fragment.getDialog().findViewById(R.id.request_key_input));
                    // The key is wrapped in dashes, so input ab12 becomes -ab12-. This wrapped
                    // form is both sent and passed to the handler.
                    String requestKey = "-" + requestKeyInput.getText().toString() + "-";

                    RequestParams request = new RequestParams();

                    // The signon value joins five parts with colons: outlet id, PIN, Tag.VIA, the
                    // wrapped key, and the device MAC written with dashes by Account.
                    request.add("signon", idOutlet + ":" + pin + ":" + Tag.VIA + ":" + requestKey + ":" + Account.getDeviceMacAddress(context));
                    RequestHandler.doRequest(context, request, new LoginResponseHandler(context, ((AppCompatActivity) context).getSupportFragmentManager(), idOutlet, pin, requestKey, requestString, true, cd));
                } else {
                    InfoDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "Tidak Ada Koneksi", "Koneksi Internet tidak ditemukan, mohon cek koneksi internet anda.");
                }
            }
        };

        builder.title("MASUK FASTKAI          ").
                positiveAction(null).
                negativeAction("LOGIN").
                contentView(R.layout.dialog_login);

        fragment = DialogFragment.newInstance(builder);
    }

    public static void show(final Context context, FragmentManager fragmentManager, String requestString, InternetConnectionDetector cd) {
        init(context, requestString, cd);
        fragment.show(fragmentManager, null);
    }

    public static void hide() {
        if (fragment != null) fragment.dismiss();
    }
}
