/*
 * Requests the seat list for the selected train when online. The departure code, destination code,
 * train number and server-format departure date come from MemoryStore. They are joined with the
 * Account credentials into a "get_seat_null=" payload, which is encrypted and sent with a
 * GetSeatsResponseHandler. Offline, an info dialog is shown instead.
 */
package com.aldelin.mobile.listeners;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.aldelin.mobile.handlers.GetSeatsResponseHandler;
import com.aldelin.mobile.uis.InfoDialog;
import com.aldelin.mobile.utils.Account;
import com.aldelin.mobile.utils.FmssRequestEncryptor;
import com.aldelin.mobile.utils.InternetConnectionDetector;
import com.aldelin.mobile.utils.MemoryStore;
import com.aldelin.mobile.utils.RequestHandler;
import com.aldelin.mobile.utils.Tag;
import com.aldelin.mobile.utils.Util;

public class ChangeSeatListener extends BaseEventListener {
	Boolean isConnectionExist = false;
	InternetConnectionDetector _cd;

	public ChangeSeatListener(Context context, InternetConnectionDetector cd) {
		super(context);

		this._cd = cd;
	}

	@Override
	public void onClick(View v) {
		isConnectionExist = _cd.isConnectingToInternet();

		if (isConnectionExist) {
			RequestParams requestParams = new RequestParams();

			String encryptedRequest = "";

			try {
				// Field order is departure code, destination code, train number, date, outlet id,
				// PIN, via, request key and MAC address, with Util.getWib() passed to the
				// encryptor.
				encryptedRequest = FmssRequestEncryptor.encrypt(
						"get_seat_null=" + MemoryStore.get(context, "request_departure_code") + ":" + MemoryStore.get(context, "request_destination_code") + ":" +
								MemoryStore.get(context, "request_train_number") + ":" + MemoryStore.get(context, "request_date_departure_server") + ":" + Account.ID_OUTLET + ":" + Account.PIN + ":" +
								Tag.VIA + ":" + Account.REQUEST_KEY + ":" + Account.getDeviceMacAddress(context), Util.getWib() );
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			requestParams.add(encryptedRequest, "");

			// The cast requires that the Context given to the constructor is an AppCompatActivity.
			AppCompatActivity activity = (AppCompatActivity) context;
			FragmentManager fragmentManager = activity.getSupportFragmentManager();

			RequestHandler.doRequest(activity, requestParams, new GetSeatsResponseHandler(activity, fragmentManager));
		} else {
			InfoDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "Tidak Ada Koneksi", "Koneksi Internet tidak ditemukan, mohon cek koneksi internet anda.");
		}
	}
}
