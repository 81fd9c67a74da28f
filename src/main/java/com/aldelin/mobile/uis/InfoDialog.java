/*
 * Builds and shows an info dialog with a single OK button using the Rey material SimpleDialog. The
 * last built fragment is kept in one static field so that hide can dismiss it. Each show call
 * first runs its matching init, which replaces that field, so hide only reaches the most recently
 * shown dialog.
 */
package com.aldelin.mobile.uis;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.aldelin.mobile.R;
import com.aldelin.mobile.utils.Util;

public class InfoDialog {
    private static DialogFragment fragment = null;

    /**
     * This is the payment variant. Pressing OK closes the dialog, then casts the context to
     * AppCompatActivity and passes it to Util.waitForSecondsAndFinish with 1000, so the context
     * must be an AppCompatActivity.
     */
    private static void init(final Context context, String title, String message) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                Util.waitForSecondsAndFinish(1000, (AppCompatActivity) context);
            }
        };

        builder.message(message).title(title).
                positiveAction("OK");

        fragment = DialogFragment.newInstance(builder);
    }

    public static void showPayment(final Context context, FragmentManager fragmentManager, String title, String message) {
        init(context, title, message);
        fragment.show(fragmentManager, null);
    }

    private static void init(String title, String message) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
            }
        };

        builder.message(message).title(title).
                positiveAction("OK");

        fragment = DialogFragment.newInstance(builder);
        // Only this variant calls setCancelable(false), so back presses and outside taps do not
        // close it and only OK does.
        fragment.setCancelable(false);
    }

    public static void show(FragmentManager fragmentManager, String title, String message) {
        init(title, message);
        fragment.show(fragmentManager, null);
    }

    public static void hide() {
        if (fragment != null) fragment.dismiss();
    }
}
