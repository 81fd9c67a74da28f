/*
 * On click, checks connectivity and, if online, sends a booking-code inquiry. The code typed into
 * booking_code_input is upper-cased and joined with the outlet id, PIN, Tag.VIA, request key and
 * device MAC address into one colon-separated string. That string is encrypted and posted through
 * RequestHandler with a BookingCodeInquiryResponseHandler that receives the fragment view. The
 * Account fields are read at click time, so they hold whatever the login handler last stored;
 * offline, an info dialog is shown instead.
 */
package com.aldelin.mobile.listeners;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.aldelin.mobile.R;
import com.aldelin.mobile.fragments.user.PayBookingCodeFragment;
import com.aldelin.mobile.handlers.BookingCodeInquiryResponseHandler;
import com.aldelin.mobile.uis.InfoDialog;
import com.aldelin.mobile.utils.Account;
import com.aldelin.mobile.utils.FmssRequestEncryptor;
import com.aldelin.mobile.utils.InternetConnectionDetector;
import com.aldelin.mobile.utils.RequestHandler;
import com.aldelin.mobile.utils.Tag;
import com.aldelin.mobile.utils.Util;

public class BookingCodeInquiryListener extends BaseEventListener {
	/**
	 * Reassigned on every click, so only the latest connectivity check matters.
	 */
	Boolean isConnectionExist = false;
	private PayBookingCodeFragment fragment;
	private View viewFragment;
	InternetConnectionDetector _cd;

	public BookingCodeInquiryListener(Context context, PayBookingCodeFragment fragment, View viewFragment, InternetConnectionDetector cd) {
		super(context);

		this.fragment = fragment;
		this.viewFragment = viewFragment;
		this._cd = cd;
	}

	@Override
	public void onClick(View v) {
		isConnectionExist = _cd.isConnectingToInternet();

		if (isConnectionExist) {
			RequestParams requestParams = new RequestParams();
			// Looked up in viewFragment, the fragment's root view, not in the clicked view v.
			EditText bookingCodeInput = (EditText) viewFragment.findViewById(R.id.booking_code_input);

			String encryptedRequest = null;

			try {
				// For example, a typed code "ab12" with outlet "X1" gives
				// "inquiry_code_desktop=AB12:X1:" followed by PIN, via, request key and MAC,
				// encrypted with Util.getWib() as the second argument.
				encryptedRequest = FmssRequestEncryptor.encrypt("inquiry_code_desktop=" + bookingCodeInput.getText().toString().toUpperCase() + ":" + Account.ID_OUTLET + ":" +
				                                                Account.PIN + ":" + Tag.VIA + ":" + Account.REQUEST_KEY + ":" + Account.getDeviceMacAddress(context), Util.getWib());
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// The encrypted request is sent as a parameter name with an empty value
			requestParams.add(encryptedRequest, "");

			// The cast requires that the listener was built with an AppCompatActivity as its
			// Context.
			AppCompatActivity activity = (AppCompatActivity) context;
			FragmentManager fragmentManager = activity.getSupportFragmentManager();

			RequestHandler.doRequest(activity, requestParams, new BookingCodeInquiryResponseHandler(activity, fragmentManager, viewFragment));
		} else {
			InfoDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "Tidak Ada Koneksi", "Koneksi Internet tidak ditemukan, mohon cek koneksi internet anda.");
		}
	}
}
