/*
 * Opens the cancel-booking dialog on click, passing the Context and the support fragment manager
 * of the AppCompatActivity that Context must be.
 */
package com.aldelin.mobile.listeners;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.aldelin.mobile.uis.CancelBookingDialog;

public class CancelBookListener extends BaseEventListener {
	public CancelBookListener(Context context) {
		super(context);
	}

	@Override
	public void onClick(View v) {
		CancelBookingDialog.show(context, ((AppCompatActivity) context).getSupportFragmentManager());
	}
}
