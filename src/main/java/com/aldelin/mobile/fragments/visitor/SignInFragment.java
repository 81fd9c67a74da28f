package com.aldelin.mobile.fragments.visitor;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Kept by VisitorActivity, whose own layout holds the sign-in form; nothing shows it.
 */
public class SignInFragment extends Fragment {

	private static final String KEY_TITLE = "title";

	public static SignInFragment newInstance(String title) {
		SignInFragment signInFragment = new SignInFragment();

		Bundle args = new Bundle();
		args.putString(KEY_TITLE, title);
		signInFragment.setArguments(args);

		return signInFragment;
	}
}
