/*
 * Handles the sign-in click. It checks for a connection, then reads the outlet ID, PIN and request
 * key from inputs in the current activity. It stops with an info dialog at the first empty one.
 * Only when all three are filled does it pass them, with the connection detector, to
 * Util.initializeUrl.
 */
package com.aldelin.mobile.listeners;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.aldelin.mobile.R;
import com.aldelin.mobile.uis.InfoDialog;
import com.aldelin.mobile.utils.InternetConnectionDetector;
import com.aldelin.mobile.utils.Util;

/**
 * Class for executing view event
 *
 */
public class SignInListener extends BaseEventListener {
    InternetConnectionDetector _cd;
    Boolean isConnectionExist = false;
    private View view;
    private Context context;

    public SignInListener(Context context, InternetConnectionDetector cd) {
        super(context);
        _cd = cd;
        this.context = context;
    }

    /**
     * This constructor makes its own connection detector for onClick.
     */
    public SignInListener(Context context) {
        super(context);
        this.context = context;
        _cd = new InternetConnectionDetector(context);
    }

    @Override
    public void onClick(View v) {
        // Connectivity is queried on every click, so a connection lost after the listener was
        // built is caught here.
        isConnectionExist = _cd.isConnectingToInternet();
        if (isConnectionExist) {
            // The context must be an AppCompatActivity whose layout holds these three inputs,
            // which are looked up again on each click.
            EditText idOutletInput = (EditText) ((AppCompatActivity) this.context).findViewById(R.id.id_outlet_input);
            String idOutlet = idOutletInput.getText().toString();

            EditText pinInput = (EditText) ((AppCompatActivity) this.context).findViewById(R.id.pin_input);
            String pin = pinInput.getText().toString();

            EditText requestKeyInput = (EditText) ((AppCompatActivity) this.context).findViewById(R.id.request_key_input);
            // The key is wrapped in dashes, so "abc" becomes "-abc-". This wrapped value is never
            // empty, which is why its check below reads the raw field instead.
            String requestKey =  "-" + requestKeyInput.getText().toString() + "-";

            // Checks run in field order, and trim() makes a whitespace-only entry count as empty.
            // The outlet ID and PIN are still passed on untrimmed.
            if (idOutlet.trim().equalsIgnoreCase("")) {
                InfoDialog.show(((AppCompatActivity) this.context).getSupportFragmentManager(), "Kesalahan Input", "Input ID OUTLET anda kosong, mohon teliti kembali.");
                return;
            }
            else if (pin.trim().equalsIgnoreCase("")) {
                InfoDialog.show(((AppCompatActivity) this.context).getSupportFragmentManager(), "Kesalahan Input", "Input PIN anda kosong, mohon teliti kembali.");
                return;
            }
            else if (requestKeyInput.getText().toString().trim().equalsIgnoreCase("")) {
                InfoDialog.show(((AppCompatActivity) this.context).getSupportFragmentManager(), "Kesalahan Input", "Input REQUEST KEY anda kosong, mohon teliti kembali.");
                return;
            }
            Util.initializeUrl(context, -1, 0, idOutlet, pin, requestKey, _cd);
        } else {
            InfoDialog.show(((AppCompatActivity) this.context).getSupportFragmentManager(), "Tidak Ada Koneksi", "Koneksi Internet tidak ditemukan, mohon cek koneksi internet anda.");
        }
    }
}
