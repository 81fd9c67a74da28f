/*
 * Pays a booking code after the same connectivity check as the inquiry listener, but first shows a
 * confirmation dialog that names the entered code. Only the dialog's positive action builds the
 * "payment_code_desktop=" payload from the code and the Account credentials, encrypts it and sends
 * it with a BookingCodePayResponseHandler. The EditText is read again when the action fires, so
 * the payload uses its text at confirmation time. Offline, an info dialog is shown and no
 * confirmation appears.
 */
package com.aldelin.mobile.listeners;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.aldelin.mobile.R;
import com.aldelin.mobile.fragments.user.PayBookingCodeFragment;
import com.aldelin.mobile.handlers.BookingCodePayResponseHandler;
import com.aldelin.mobile.uis.InfoDialog;
import com.aldelin.mobile.utils.Account;
import com.aldelin.mobile.utils.FmssRequestEncryptor;
import com.aldelin.mobile.utils.InternetConnectionDetector;
import com.aldelin.mobile.utils.RequestHandler;
import com.aldelin.mobile.utils.Tag;
import com.aldelin.mobile.utils.Util;

public class BookingCodePayListener extends BaseEventListener {
	Boolean isConnectionExist = false;
	private PayBookingCodeFragment fragment;
	private View viewFragment;
	InternetConnectionDetector _cd;

	public BookingCodePayListener(Context context, PayBookingCodeFragment fragment, View viewFragment, InternetConnectionDetector cd) {
		super(context);

		this.fragment = fragment;
		this.viewFragment = viewFragment;
		this._cd = cd;
	}

	@Override
	public void onClick(View v) {
		isConnectionExist = _cd.isConnectingToInternet();

		if (isConnectionExist) {
			// Declared final so the anonymous builder can read it when the positive action fires.
			final EditText bookingCodeInput = (EditText) viewFragment.findViewById(R.id.booking_code_input);

			SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
				@Override
				public void onPositiveActionClicked(DialogFragment fragment) {
					RequestParams requestParams = new RequestParams();

					String encryptedRequest = null;

					try {
						// Qualified with BookingCodePayListener.this to reach the listener's
						// context from inside the anonymous builder subclass.
						encryptedRequest = FmssRequestEncryptor.encrypt("payment_code_desktop=" + bookingCodeInput.getText().toString().toUpperCase() + ":" + Account.ID_OUTLET + ":" +
						                                                Account.PIN + ":" + Tag.VIA + ":" + Account.REQUEST_KEY + ":" + Account.getDeviceMacAddress(BookingCodePayListener.this.context), Util.getWib());
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					requestParams.add(encryptedRequest, "");

					AppCompatActivity activity = (AppCompatActivity) BookingCodePayListener.this.context;
					FragmentManager fragmentManager = activity.getSupportFragmentManager();

					RequestHandler.doRequest(activity, requestParams, new BookingCodePayResponseHandler(activity, fragmentManager));

					// Passes control back to the builder's own positive-action handling after the
					// request has been queued.
					super.onPositiveActionClicked(fragment);
				}
			};

			// The message shows the code as typed, while the payload uses its upper-cased form.
			builder.message("Apakah anda benar-benar ingin membayar kode booking/kode pembayaran " + bookingCodeInput.getText().toString() + "?").title("Konfirmasi Bayar").positiveAction("YA");

			// This local fragment shadows the listener's field of the same name.
			DialogFragment fragment = DialogFragment.newInstance(builder);
			fragment.show(((AppCompatActivity) context).getSupportFragmentManager(), null);
		} else {
			InfoDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "Tidak Ada Koneksi", "Koneksi Internet tidak ditemukan, mohon cek koneksi internet anda.");
		}
	}
}
