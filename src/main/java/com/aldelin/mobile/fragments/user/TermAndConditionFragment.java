/*
 * Fragment that fills the shared fragment_text layout with the terms string resource; newInstance
 * builds it with the title kept in its arguments bundle.
 */
package com.aldelin.mobile.fragments.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldelin.mobile.R;

public class TermAndConditionFragment extends Fragment {

	private static final String KEY_TITLE = "title";

	public static TermAndConditionFragment newInstance(String title) {
		TermAndConditionFragment termAndConditionFragment = new TermAndConditionFragment();

		Bundle args = new Bundle();
		args.putString(KEY_TITLE, title);
		termAndConditionFragment.setArguments(args);

		return termAndConditionFragment;
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup vg, Bundle savedInstanceState) {
		// Passing vg with attachToRoot false lets the layout take its parent's layout parameters
		// while leaving the attaching to the fragment manager, which adds the returned view
		// itself.
		View rootView = layoutInflater.inflate(R.layout.fragment_text, vg, false);
		((TextView) rootView.findViewById(R.id.text)).setText(R.string.terms);
		return rootView;
	}
}
