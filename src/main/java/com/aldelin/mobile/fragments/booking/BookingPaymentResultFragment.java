/*
 * Fragment whose factory keeps a title in its arguments and whose view is the shared fragment_text
 * layout, filled with a fixed success line plus the value MemoryStore holds under url_struck.
 */
package com.aldelin.mobile.fragments.booking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldelin.mobile.R;
import com.aldelin.mobile.utils.MemoryStore;

/**
 * Shows the payment result that the payment handlers stored.
 */
public class BookingPaymentResultFragment extends Fragment {

	private static final String KEY_TITLE = "title";

	public static BookingPaymentResultFragment newInstance(String title) {
		BookingPaymentResultFragment bookingPaymentResultFragment = new BookingPaymentResultFragment();

		Bundle args = new Bundle();
		args.putString(KEY_TITLE, title);
		bookingPaymentResultFragment.setArguments(args);

		return bookingPaymentResultFragment;
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup vg, Bundle savedInstanceState) {
		// The two-argument MemoryStore.get falls back to the cache table, so a value saved in an
		// earlier process still shows; with the key absent from both, string concatenation prints
		// null.
		View rootView = layoutInflater.inflate(R.layout.fragment_text, vg, false);
		((TextView) rootView.findViewById(R.id.text)).setText("Pembayaran berhasil.\nStruk : "
				+ MemoryStore.get(getActivity(), "url_struck"));
		return rootView;
	}
}
