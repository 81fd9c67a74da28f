/*
 * On each click, shows a prepared dialog fragment under the given tag through the host fragment's
 * fragment manager.
 */
package com.aldelin.mobile.listeners;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.rey.material.app.DialogFragment;

public class ShowDialogListener extends BaseEventListener {
    private DialogFragment fragmentDialog;
    private Fragment fragment;
    private String tag;

    public ShowDialogListener(Context context, Fragment fragment, DialogFragment fragmentDialog, String tag) {
        super(context);
        this.fragmentDialog = fragmentDialog;
        this.fragment = fragment;
        this.tag = tag;
    }

    @Override
    public void onClick(View view) {
        // getFragmentManager returns null while the host fragment is detached, so clicks must
        // arrive while it is attached.
        fragmentDialog.show(fragment.getFragmentManager(), this.tag);
    }
}
