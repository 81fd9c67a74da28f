/*
 * Only a factory that puts the given title into the arguments under "title"; with no onCreateView
 * of its own, the fragment keeps Fragment's default of no view.
 */
package com.aldelin.mobile.fragments.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Kept by UserActivity and DrawerUserListener; nothing shows it.
 */
public class HomeFragment extends Fragment {

	private static final String KEY_TITLE = "title";

	public static HomeFragment newInstance(String title) {
		HomeFragment homeFragment = new HomeFragment();

		Bundle args = new Bundle();
		args.putString(KEY_TITLE, title);
		homeFragment.setArguments(args);

		return homeFragment;
	}
}
