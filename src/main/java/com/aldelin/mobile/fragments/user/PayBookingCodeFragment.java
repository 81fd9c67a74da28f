/*
 * Screen for paying by booking code. It inflates the layout and gives the check and pay buttons
 * their listeners, which do the work.
 */
package com.aldelin.mobile.fragments.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rey.material.widget.Button;
import com.aldelin.mobile.R;
import com.aldelin.mobile.listeners.BookingCodeInquiryListener;
import com.aldelin.mobile.listeners.BookingCodePayListener;
import com.aldelin.mobile.utils.InternetConnectionDetector;

public class PayBookingCodeFragment extends Fragment {

	// Store instance variables
	private static final String KEY_TITLE = "title";
	Boolean isConnectionExist = false;
	InternetConnectionDetector cd;

	// newInstance constructor for creating fragment with arguments
	public static PayBookingCodeFragment newInstance(String title) {
		PayBookingCodeFragment payBookingCodeFragment = new PayBookingCodeFragment();

		Bundle args = new Bundle();
		args.putString(KEY_TITLE, title);
		payBookingCodeFragment.setArguments(args);

		return payBookingCodeFragment;
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup vg,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View rootView = layoutInflater.inflate(R.layout.fragment_booking_code,
				vg, false);

		// Internet connection detector
		cd = new InternetConnectionDetector(getActivity());

		// Listen for Inquiry Button Click
		Button bookingCodeCheckButton = (Button) rootView
				.findViewById(R.id.booking_code_check_button);
		// Both listeners get the fragment, the same root view and the same connection detector.
		// This lets them read from and write to the same layout fields.
		bookingCodeCheckButton.setOnClickListener(new BookingCodeInquiryListener(getActivity(), this, rootView, cd));

		// Listen for Pay Button Click
		Button bookingCodePayButton = (Button) rootView
				.findViewById(R.id.booking_code_pay_button);
		bookingCodePayButton.setOnClickListener(new BookingCodePayListener(getActivity(), this, rootView, cd));

		return rootView;
	}
}
