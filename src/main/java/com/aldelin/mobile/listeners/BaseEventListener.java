/*
 * Base click listener that keeps the Context for its subclasses; its own onClick does nothing.
 */
package com.aldelin.mobile.listeners;

import android.content.Context;
import android.view.View;

public class BaseEventListener implements View.OnClickListener {
	protected Context context;

	public BaseEventListener(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void onClick(View v) {
	}
}
