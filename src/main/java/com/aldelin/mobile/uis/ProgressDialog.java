/*
 * Shows a non-cancelable wait dialog with the dialog_progress layout and a single BATAL button.
 * That button calls RequestHandler.cancel with the context, then closes the dialog. The fragment
 * is kept in one static field, replaced on each show, so hide dismisses only the latest one.
 */
package com.aldelin.mobile.uis;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.aldelin.mobile.R;
import com.aldelin.mobile.utils.RequestHandler;

public class ProgressDialog {
    private static DialogFragment fragment = null;

    private static void init(final Context context) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                // The cancel runs before super closes the dialog.
                RequestHandler.cancel(context);
                super.onNegativeActionClicked(fragment);
            }
        };

        builder.title("Mohon Tunggu").
                positiveAction(null).
                negativeAction("BATAL").
                contentView(R.layout.dialog_progress);

        fragment = DialogFragment.newInstance(builder);
        fragment.setCancelable(false);
    }

    public static void show(final Context context, FragmentManager fragmentManager) {
        init(context);
        fragment.show(fragmentManager, null);
    }

    public static void hide() {
        if (fragment != null) fragment.dismiss();
    }
}
