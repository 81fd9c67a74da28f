/*
 * Shows the outcome of a train booking. onCreateView inflates the layout, attaches listeners to
 * three action buttons, then calls fillResultView. That method fills the view from values that
 * earlier screens left in MemoryStore, plus the stored booking_result JSON: passenger counts,
 * per-head prices, names, train, times, seats and fees. Amounts are shown as rupiah. It also
 * writes Account.TRANSACTION_ID and clears Account.IS_FROM_CHOOSE_SEAT, so it shares that static
 * state with the seat-change flow.
 */
package com.aldelin.mobile.fragments.booking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rey.material.widget.Button;
import com.aldelin.mobile.R;
import com.aldelin.mobile.listeners.CancelBookListener;
import com.aldelin.mobile.listeners.ChangeSeatListener;
import com.aldelin.mobile.listeners.DoPaymentListener;
import com.aldelin.mobile.utils.Account;
import com.aldelin.mobile.utils.InternetConnectionDetector;
import com.aldelin.mobile.utils.MemoryStore;
import com.aldelin.mobile.utils.Tag;
import com.aldelin.mobile.utils.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingResultFragment extends Fragment {

	// Store instance variables
	private static final String KEY_TITLE = "title";
	/**
	 * Created in onCreateView and handed to the change-seat and payment listeners, so both use the
	 * same detector.
	 */
	InternetConnectionDetector cd;
	Locale locale;
	/**
	 * These formatter fields are rebuilt on every fillResultView call and are used only there.
	 */
	DecimalFormat kursIndonesia;
	DecimalFormatSymbols formatRp;

	// newInstance constructor for creating fragment with arguments
	public static BookingResultFragment newInstance(String title) {
		// The title goes into the arguments bundle under KEY_TITLE, but onCreateView never reads
		// it.
		BookingResultFragment bookingResultFragment = new BookingResultFragment();

		Bundle args = new Bundle();
		args.putString(KEY_TITLE, title);
		bookingResultFragment.setArguments(args);

		return bookingResultFragment;
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater,
			ViewGroup vg, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View rootView = layoutInflater.inflate(
				R.layout.fragment_booking_result, vg, false);

		// Internet connection detector
		cd = new InternetConnectionDetector(getActivity());
		
		// Listen for change seat Button Click
		Button changeSeatButton = (Button) rootView
				.findViewById(R.id.change_seat_button);
		changeSeatButton.setOnClickListener(new ChangeSeatListener(getActivity(), cd));

		// Listen for cancel book Button Click
		Button cancelBookButton = (Button) rootView
				.findViewById(R.id.cancel_book_button);
		cancelBookButton.setOnClickListener(new CancelBookListener(getActivity()));

		// Listen for PAY BOOK Button Click
		Button payBookButton = (Button) rootView
				.findViewById(R.id.pay_book_button);
		payBookButton.setOnClickListener(new DoPaymentListener(getActivity(), cd));

		// This runs after the listeners are attached, so the buttons are wired even if filling
		// stops early on a JSONException.
		fillResultView(rootView);

		return rootView;
	}

	private void fillResultView(View rootView) {

		locale = new Locale("id", "ID");
		kursIndonesia = (DecimalFormat) DecimalFormat
				.getCurrencyInstance(locale);
		formatRp = new DecimalFormatSymbols(locale);

		// Sets "Rp. " as the currency symbol and '.' as the grouping separator, so 250000 is
		// grouped as 250.000.
		formatRp.setCurrencySymbol("Rp. ");
		formatRp.setGroupingSeparator('.');

		kursIndonesia.setDecimalFormatSymbols(formatRp);

		try {
			// The stored booking result is cast straight to JSONObject; fields are read from it
			// below.
			JSONObject result = (JSONObject) MemoryStore.get(getActivity(), "booking_result");

			int adult = 0;
			int child = 0;
			int baby = 0;

			// The transaction id is taken from the result only when this screen was not reached
			// from seat choice; otherwise the id already in Account is kept.
			if (!Account.IS_FROM_CHOOSE_SEAT)
				Account.TRANSACTION_ID = String.valueOf(result
					.get("id_transaksi"));
			
			// The flag is reset every time, so the next display reads the id from the result again
			// unless seat choice sets the flag once more.
			Account.IS_FROM_CHOOSE_SEAT = false;

			adult = (int) MemoryStore.get(getActivity(), "request_adult");
			child = (int) MemoryStore.get(getActivity(), "request_child");
			baby = (int) MemoryStore.get(getActivity(), "request_baby");
			
			Log.i(Tag.INFO, "ADULT : " + adult);
			Log.i(Tag.INFO, "CHIL : " + child);
			Log.i(Tag.INFO, "BABY : " + baby);

			String adultNames = (String) MemoryStore.get(getActivity(), "adult_names");
			int adultPrice = (int) MemoryStore.get(getActivity(), "request_adult_price");
			// The per-head price becomes the line total; for example 50000 per adult with 3 adults
			// gives 150000.
			adultPrice = adultPrice * adult;
			Log.i(Tag.INFO, "ADULT PRICE : " + adultPrice);

			// Train
			TextView trainName = (TextView) rootView
					.findViewById(R.id.booking_result_train_name);
			// '+' in the stored train name becomes a space, and the class code is passed through
			// Util.getTrainType.
			trainName.setText(((String) MemoryStore.get(getActivity(), "request_train_name"))
					.replace("+", " ") + " - " + Util.getTrainType((String) MemoryStore.get(getActivity(), "request_class")));

			// Time
			TextView timeInfo = (TextView) rootView
					.findViewById(R.id.booking_result_time_info);
			// Dots in both times become colons, giving a text like date HH:MM-HH:MM.
			timeInfo.setText(MemoryStore.get(getActivity(), "request_date_departure") + " "
					+ ((String) MemoryStore.get(getActivity(), "request_departure_time")).replace(".", ":")
					+ "-"
					+ ((String) MemoryStore.get(getActivity(), "request_destination_time")).replace(".", ":"));

			// Seats
			String seatInfoS = "";
			JSONArray seats = (JSONArray) result.get("seat");
			for (int i = 0; i < seats.length(); i++) {
				JSONArray seat = (JSONArray) seats.get(i);
				// Each seat is a four-element array joined as e0e1-e2e3 followed by a comma, so
				// [w,x,y,z] gives "wx-yz,".
				seatInfoS = seatInfoS + seat.get(0).toString() + seat.get(1)
						+ "-" + seat.get(2) + seat.get(3) + ",";
			}
			// Drops the trailing comma. This step assumes the seat array has at least one entry.
			seatInfoS = seatInfoS.substring(0, seatInfoS.length() - 1);

			// Check if change seats value exist
			if (MemoryStore.get(getActivity(), "change_seats_value_history",
					false) != null) {

				// A stored seat-change history, when present, replaces the seat text built from
				// the result.
				seatInfoS = MemoryStore.get(getActivity(),
						"change_seats_value_history", false).toString();
			}

			TextView currentSeat = (TextView) rootView
					.findViewById(R.id.booking_result_seat_info);
			currentSeat.setText("Info Tempat Duduk : " + seatInfoS);

			// header
			TextView bookingCode = (TextView) rootView
					.findViewById(R.id.booking_result_booking_code_label);
			bookingCode.setText("KODE BOOKING : "
					+ result.get("book_code"));

			// Passanger (adult)
			TextView adultTextView = (TextView) rootView
					.findViewById(R.id.booking_result_adult);
			// Trailing commas are stripped, each remaining comma becomes a line break, '+' becomes
			// a space, and the text is upper-cased; "a+b,c," shows as "A B" and "C" on two lines.
			adultTextView.setText(adultNames.replaceAll("[,]+$", "")
					.replace(",", "\n").replace("+", " ").toUpperCase());

			TextView adultPriceTextView = (TextView) rootView
					.findViewById(R.id.booking_result_adult_price);
			adultPriceTextView.setText(kursIndonesia.format(adultPrice) + ",-");

			// The child and infant rows are read and made visible only when their count is above
			// zero; otherwise those layouts keep their XML visibility.
			if (child > 0) {
				String childNames = (String) MemoryStore.get(getActivity(), "child_names");
				int childPrice = (int) MemoryStore.get(getActivity(), "request_child_price");
				childPrice = childPrice * child;

				View v = rootView
						.findViewById(R.id.booking_result_child_layout);
				v.setVisibility(View.VISIBLE);

				TextView childTextView = (TextView) rootView
						.findViewById(R.id.booking_result_child);
				childTextView.setText(childNames.replaceAll("[,]+$", "")
						.replace(",", "\n").replace("+", " ").toUpperCase());

				TextView childPriceTextView = (TextView) rootView
						.findViewById(R.id.booking_result_child_price);
				childPriceTextView.setText(kursIndonesia.format(childPrice)
						+ ",-");
				
				Log.i(Tag.INFO, "CHILD PRICE : " + childPrice);
			}

			if (baby > 0) {
				String babyNames = (String) MemoryStore.get(getActivity(), "baby_names");
				int babyPrice = (int) MemoryStore.get(getActivity(), "request_infant_price");
				babyPrice = babyPrice * baby;

				View v = rootView
						.findViewById(R.id.booking_result_infant_layout);
				v.setVisibility(View.VISIBLE);

				TextView babyTextView = (TextView) rootView
						.findViewById(R.id.booking_result_infant);
				babyTextView.setText(babyNames.replaceAll("[,]+$", "")
						.replace(",", "\n").replace("+", " ").toUpperCase());

				TextView babyPriceTextView = (TextView) rootView
						.findViewById(R.id.booking_result_infant_price);
				babyPriceTextView.setText(kursIndonesia.format(babyPrice)
						+ ",-");
				
				Log.i(Tag.INFO, "BABY PRICE : " + babyPrice);
			}

			// payment details
			TextView trainPrice = (TextView) rootView
					.findViewById(R.id.booking_result_normal_price);
			trainPrice.setText(kursIndonesia.format(result
					.getInt("normal_sales")) + ",-");

			TextView admin = (TextView) rootView
					.findViewById(R.id.booking_result_admin);
			admin.setText(kursIndonesia.format(result.getInt("extra_fee"))
					+ ",-");

			TextView discount = (TextView) rootView
					.findViewById(R.id.booking_result_discount);
			discount.setText(kursIndonesia.format(result.getInt("discount"))
					+ ",-");

			TextView finalPrice = (TextView) rootView
					.findViewById(R.id.booking_result_final_price);
			// The final price is the plain sum of the three result fields; for example 100000 +
			// 7500 + 0 gives 107500.
			finalPrice.setText(kursIndonesia.format(result.getInt("normal_sales") + result.getInt("extra_fee") + result.getInt("discount")) + ",-");

		} catch (JSONException je) {
			// Only JSONException is caught. Views filled before the failure keep their new text,
			// and the rest keep their layout defaults.
			je.printStackTrace();
		}
	}
}
