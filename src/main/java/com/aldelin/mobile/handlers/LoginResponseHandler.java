/*
 * Handles the server's reply to a login request. When err_code is zero, it stores the outlet id,
 * PIN, request key, login flag and balance in the static Account fields. It then either opens
 * UserActivity and closes the current activity, or, when isDialog is set, resumes the booking with
 * the saved request string. A nonzero code shows the server's message, a transport failure shows a
 * fixed error dialog, and both outcomes hide the progress dialog.
 */
package com.aldelin.mobile.handlers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.aldelin.mobile.activities.UserActivity;
import com.aldelin.mobile.uis.InfoDialog;
import com.aldelin.mobile.uis.ProgressDialog;
import com.aldelin.mobile.utils.Account;
import com.aldelin.mobile.utils.InternetConnectionDetector;
import com.aldelin.mobile.utils.Tag;
import com.aldelin.mobile.utils.Util;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponseHandler extends BaseResponseHandler {
	/**
	 * requestString is only used when isDialog is true, as the booking payload handed to
	 * Util.doBook.
	 */
	private String idOutlet, pin, requestKey, requestString;
	InternetConnectionDetector _cd;
	private boolean isDialog = false;

	public LoginResponseHandler(Context context, FragmentManager fragmentManager,
			String idOutlet, String pin, String requestKey,
			String requestString, boolean isDialog, InternetConnectionDetector _cd) {

		super(context, fragmentManager);

		this.idOutlet = idOutlet;
		this.pin = pin;

		this.requestKey = requestKey;
		this.requestString = requestString;
		
		this._cd = _cd;

		this.isDialog = isDialog;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
		Log.i(Tag.INFO, "RESPONSE E : " + responseBody);

		ProgressDialog.hide();

		InfoDialog.show(fragmentManager, "Kesalahan", "Permintaan ke server terputus, mohon ulangi sekali lagi.");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);

		ProgressDialog.hide();

		try {
			// err_code is compared as text via toString, so a numeric 0 and the string "0" both
			// count as success; a missing key throws JSONException, which the catch below only
			// prints.
			String respCode = response.get("err_code").toString();

			if (respCode.equalsIgnoreCase("0")) {
				// The outlet id is stored upper-cased, and later requests put Account.ID_OUTLET
				// into their colon-separated payloads as is.
				Account.ID_OUTLET = idOutlet.toUpperCase();
				Account.PIN = pin;
				Account.REQUEST_KEY = requestKey;
				Account.IS_LOGIN = true;
				// getInt runs after the other Account fields are set, so a missing or non-numeric
				// balance leaves them set while the catch skips navigation and the booking.
				Account.BALANCE = response.getInt("balance");

				if (!this.isDialog) {
					// context must be an AppCompatActivity because of the cast used to finish it.
					context.startActivity(new Intent(context, UserActivity.class));
					((AppCompatActivity) context).finish();
				} else {
					// Login was requested from the booking flow: continue with the pending booking
					Util.doBook(context, true, requestString, _cd);
				}
			} else {
				String message = "Error";

				// err_msg takes precedence over keterangan, and with neither present the dialog
				// shows "Error".
				if (response.has("err_msg")) {
					message = response.get("err_msg").toString();
				} else if (response.has("keterangan")) {
					message = response.get("keterangan").toString();
				}

				InfoDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "Gagal Login", message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
