/*
 * Builds a single-choice list dialog for passenger counts that starts with nothing selected.
 * Picking an item writes it into a TextView with spaces turned into line breaks, then closes the
 * dialog. When number is 0, the selection then opens a second dialog of the same kind for babies,
 * built from R.array.babyChoices with number 1. Because of that 1, the chain stops after two
 * steps.
 */
package com.aldelin.mobile.uis;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.TextView;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.aldelin.mobile.R;
import com.aldelin.mobile.utils.Tag;
import com.aldelin.mobile.utils.Util;

public class PassengerCountDialog {
    public static DialogFragment get(final Activity context, final Fragment fragmentNow, final TextView textView, final String[] choices, final TextView babyCountText, final int number) {
        SimpleDialog.Builder passengerCountDialog = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onSelectionChanged(int index, boolean selected) {
                super.onSelectionChanged(index, selected);
                Log.i(Tag.INFO, String.valueOf(selected));

                // Stops when nothing is selected, so the String cast below never sees null.
                if (getSelectedValue() == null) return;

                Log.i(Tag.INFO, getSelectedValue().toString());

                // A choice with one space, such as "A B", shows as two lines, "A" and "B".
                textView.setText(((String) getSelectedValue()).replace(" ", "\n"));
                getDialog().dismiss();

                if (number == 0 && selected == true) {
                    DialogFragment babyChoicesDialog = get(context, fragmentNow, babyCountText, Util.getArray(context, R.array.babyChoices), babyCountText, 1);
                    babyChoicesDialog.show(fragmentNow.getFragmentManager(), null);
                }
            }

            @Override
            public void onPositiveActionClicked(DialogFragment dialogFragment) {
                super.onPositiveActionClicked(dialogFragment);
            }
        };

        passengerCountDialog.items(choices, -1).title("Jumlah Penumpang").positiveAction("TUTUP").negativeAction(null);

        return DialogFragment.newInstance(passengerCountDialog);
    }
}
