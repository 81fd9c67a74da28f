/*
 * Same shape as the terms fragment, except that the fragment_text layout gets the about string
 * resource.
 */
package com.aldelin.mobile.fragments.visitor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldelin.mobile.R;

public class AboutFragment extends Fragment {

	private static final String KEY_TITLE = "title";

	/**
	 * The title goes into a Bundle rather than a field because the system rebuilds fragments with
	 * the no-argument constructor and restores only their arguments.
	 */
	public static AboutFragment newInstance(String title) {
		AboutFragment aboutFragment = new AboutFragment();

		Bundle args = new Bundle();
		args.putString(KEY_TITLE, title);
		aboutFragment.setArguments(args);

		return aboutFragment;
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup vg, Bundle savedInstanceState) {
		View rootView = layoutInflater.inflate(R.layout.fragment_text, vg, false);
		((TextView) rootView.findViewById(R.id.text)).setText(R.string.about);
		return rootView;
	}
}
