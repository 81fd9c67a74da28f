/*
 * Train schedule search form. It steers the user through the inputs: choosing a departure station
 * moves focus to the destination field, and choosing a destination opens the date picker. The
 * date, adult and baby fields each open their own dialog. The search button collects every input
 * and hands it to GetScheduleListener. The baby dialog is kept in a field so showBabyDialog can
 * open it later.
 */
package com.aldelin.mobile.fragments.visitor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.rey.material.app.DialogFragment;
import com.rey.material.widget.Button;
import com.aldelin.mobile.R;
import com.aldelin.mobile.listeners.GetScheduleListener;
import com.aldelin.mobile.listeners.ShowDialogListener;
import com.aldelin.mobile.uis.FPDatePickerDialog;
import com.aldelin.mobile.uis.PassengerCountDialog;
import com.aldelin.mobile.uis.StationAutoComplete;
import com.aldelin.mobile.utils.InternetConnectionDetector;
import com.aldelin.mobile.utils.Util;

import java.util.Date;

public class ScheduleFragment extends Fragment {

	// Store instance variables
	private static final String KEY_TITLE = "title";
	/**
	 * Set in onCreateView; showBabyDialog needs onCreateView to have run first, or this field is
	 * still null.
	 */
	private DialogFragment babyChoicesDialog;
	private TextView babyCountText;
	InternetConnectionDetector cd;

	// newInstance constructor for creating fragment with arguments
	public static ScheduleFragment newInstance(String title) {
		ScheduleFragment scheduleFragment = new ScheduleFragment();

		Bundle args = new Bundle();
		args.putString(KEY_TITLE, title);
		scheduleFragment.setArguments(args);

		return scheduleFragment;
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup vg,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		final View rootView = layoutInflater.inflate(
				R.layout.fragment_schedule, vg, false);

		// Internet connection detector
		cd = new InternetConnectionDetector(getActivity());

		// Departure Station Auto-Complete TextView
		final AutoCompleteTextView departureStationAutoComplete = StationAutoComplete
				.build(getActivity(), rootView, R.id.departureStation);

		// Destination Station Auto-Complete TextView
		final AutoCompleteTextView destinationStationAutoComplete = StationAutoComplete
				.build(getActivity(), rootView, R.id.destinationStation);

		// Picking a departure suggestion moves focus to the destination field.
		departureStationAutoComplete
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> adapterView,
							View view, final int pos, long id) {

						destinationStationAutoComplete.requestFocus();
					}
				});

		// Departure Date TextView
		TextView dateDepartureTextView = (TextView) rootView
				.findViewById(R.id.dateDeparture);
		// The departure date starts as today's date in user-readable form.
		dateDepartureTextView.setText(Util.convertToUserReadable(new Date()));

		// Baby TextView
		babyCountText = (TextView) rootView.findViewById(R.id.babyCount);
		// Baby Choices Dialog
		babyChoicesDialog = PassengerCountDialog.get(getActivity(),
				ScheduleFragment.this, babyCountText,
				Util.getArray(getActivity(), R.array.babyChoices), null, 1);

		// Listen for Baby Click
		babyCountText.setOnClickListener(new ShowDialogListener(
				getActivity(), this, babyChoicesDialog, "baby"));

		// Adult TextView
		TextView adultCountText = (TextView) rootView
				.findViewById(R.id.adultCount);
		// Adult Choices Dialog
		final DialogFragment adultChoicesDialog = PassengerCountDialog.get(
				getActivity(), this, adultCountText,
				Util.getArray(getActivity(), R.array.adultChoices), null, 1);

		// Date Dialog
		final DialogFragment datePickerDialog = FPDatePickerDialog
				.getScheduleDatePicker(this, dateDepartureTextView,
						adultChoicesDialog);

		// Listen for Date Click
		dateDepartureTextView.setOnClickListener(new ShowDialogListener(
				getActivity(), this, datePickerDialog, "datepicker"));

		// Show Date Dialog
		destinationStationAutoComplete
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// Picking a destination suggestion opens the date picker straight away. The
					// picker was built above and is captured as a final local.
					public void onItemClick(AdapterView<?> adapterView,
							View view, final int pos, long id) {

						datePickerDialog.show(getFragmentManager(), null);
					}
				});

		// Listen for Adult Click
		adultCountText.setOnClickListener(new ShowDialogListener(
				getActivity(), this, adultChoicesDialog, "adult"));

		// Search Button
		Button searchScheduleButton = (Button) rootView
				.findViewById(R.id.search_schedule_button);
		// The search listener gets the station fields, the date, the adult count and the baby
		// count; null is passed in the slot between the adult and baby views.
		searchScheduleButton.setOnClickListener(new GetScheduleListener(
				getActivity(), this, departureStationAutoComplete,
				destinationStationAutoComplete, dateDepartureTextView,
				adultCountText, null, babyCountText, cd));

		return rootView;

	}

	public void showBabyDialog() {
		// Shows the same baby dialog instance each time, using the fragment manager.
		babyChoicesDialog.show(getFragmentManager(), null);
	}

}
