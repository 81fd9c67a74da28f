/*
 * Builds three date picker dialogs. One picks a departure date within the next 90 days; the others
 * pick child and infant birth dates within fixed past windows. Each picker writes the chosen date,
 * formatted by Util.getUserReadableFormat, into the TextView it was given and then dismisses
 * itself. The departure picker then opens the adult choices dialog. Each factory keeps its latest
 * fragment in a static field and returns it for the caller to show.
 */
package com.aldelin.mobile.uis;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.TextView;

import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.DialogFragment;
import com.aldelin.mobile.R;
import com.aldelin.mobile.utils.Tag;
import com.aldelin.mobile.utils.Util;

import java.util.Calendar;
import java.util.Date;

public class FPDatePickerDialog {
    /**
     * Each field is replaced on every call to its factory, so it holds only the most recent
     * dialog.
     */
    private static DialogFragment fragmentSchedule = null;
    private static DialogFragment fragmentChildBirthDate = null;
    private static DialogFragment fragmentInfantBirthDate = null;

    public static DialogFragment getScheduleDatePicker(final Fragment fragmentParent, final TextView dateDeparture, final DialogFragment adultChoicesDialog) {
        DatePickerDialog.Builder datePickerDialog = new DatePickerDialog.Builder(R.style.Material_App_Dialog_DatePicker_Light) {
            @Override
            public void onDateChanged(int oldDay, int oldMonth, int oldYear, int newDay, int newMonth, int newYear) {
                Calendar calendar = Calendar.getInstance();
                // clear() resets every field first, so the formatted date carries no time of day.
                // newMonth goes straight into Calendar.MONTH and is therefore taken as zero-based.
                calendar.clear();
                calendar.set(Calendar.YEAR, newYear);
                calendar.set(Calendar.MONTH, newMonth);
                calendar.set(Calendar.DAY_OF_MONTH, newDay);
                String date = Util.getUserReadableFormat().format(calendar.getTime());
                dateDeparture.setText(date);

                super.onDateChanged(oldDay, oldMonth, oldYear, newDay, newMonth, newYear);
                // Once the text is set, the picker closes and hands on to the adult choices
                // dialog, chaining the date step to the passenger step.
                getDialog().dismiss();
                adultChoicesDialog.show(fragmentParent.getFragmentManager(), null);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // Pressing PILIH without changing the date also moves on to the adult choices
                // dialog, leaving the date already shown in place.
                adultChoicesDialog.show(fragmentParent.getFragmentManager(), null);
            }
        };
        final Date start = new Date();
        final Date end = new Date();

        Calendar c = Calendar.getInstance();
        c.setTime(end);
        // The range runs from now to 90 days ahead; both Date objects above hold the same current
        // instant.
        c.add(Calendar.DATE, 90);

        // The departure text is parsed with no empty check, so it must already hold a date. The
        // three values are used in the same day, month, year order as the date() fallback calls
        // below.
        final int[] arrays = Util.getComponent(dateDeparture.getText().toString());

        datePickerDialog.date(arrays[0], arrays[1], arrays[2]);
        datePickerDialog.dateRange(start.getTime(), c.getTime().getTime()).positiveAction("PILIH").negativeAction(null);
        fragmentSchedule = DialogFragment.newInstance(datePickerDialog);

        return fragmentSchedule;
    }

    public static DialogFragment getChildBirthDatePicker(final TextView childBirthDate) {
        DatePickerDialog.Builder datePickerDialog = new DatePickerDialog.Builder(R.style.Material_App_Dialog_DatePicker_Light) {
            @Override
            public void onDateChanged(int oldDay, int oldMonth, int oldYear, int newDay, int newMonth, int newYear) {
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.set(Calendar.YEAR, newYear);
                calendar.set(Calendar.MONTH, newMonth);
                calendar.set(Calendar.DAY_OF_MONTH, newDay);
                String date = Util.getUserReadableFormat().format(calendar.getTime());
                childBirthDate.setText(date);

                super.onDateChanged(oldDay, oldMonth, oldYear, newDay, newMonth, newYear);
                getDialog().dismiss();
            }
        };
        final Date start = new Date();
        final Date end = new Date();

        Calendar c = Calendar.getInstance();
        c.setTime(start);
        // c marks 3650 days before today and c2 marks 730 days before, so a child's birth date
        // falls roughly between ten and two years ago.
        c.add(Calendar.DATE, -3650);

        Calendar c2 = Calendar.getInstance();
        c2.setTime(end);
        c2.add(Calendar.DATE, -730);

        if (!childBirthDate.getText().toString().equalsIgnoreCase("")) {
            final int[] arrays = Util.getComponent(childBirthDate.getText().toString());
            Log.i(Tag.INFO, String.valueOf(arrays[0]));
            Log.i(Tag.INFO, String.valueOf(arrays[1]));
            Log.i(Tag.INFO, String.valueOf(arrays[2]));

            datePickerDialog.date(arrays[0], arrays[1], arrays[2]);
        } else {
            // With no date in the field, the picker opens at the earliest allowed day.
            datePickerDialog.date(c.get(Calendar.DATE), c.get(Calendar.MONTH), c.get(Calendar.YEAR));
        }
        datePickerDialog.dateRange(c.getTime().getTime(), c2.getTime().getTime()).positiveAction(null).negativeAction(null);
        fragmentChildBirthDate = DialogFragment.newInstance(datePickerDialog);

        return fragmentChildBirthDate;
    }

    public static DialogFragment getInfantBirthDatePicker(final TextView infantBirthDate) {
        DatePickerDialog.Builder datePickerDialog = new DatePickerDialog.Builder(R.style.Material_App_Dialog_DatePicker_Light) {
            @Override
            public void onDateChanged(int oldDay, int oldMonth, int oldYear, int newDay, int newMonth, int newYear) {
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.set(Calendar.YEAR, newYear);
                calendar.set(Calendar.MONTH, newMonth);
                calendar.set(Calendar.DAY_OF_MONTH, newDay);
                String date = Util.getUserReadableFormat().format(calendar.getTime());
                infantBirthDate.setText(date);

                super.onDateChanged(oldDay, oldMonth, oldYear, newDay, newMonth, newYear);
                getDialog().dismiss();
            }
        };
        final Date start = new Date();
        final Date end = new Date();

        Calendar c = Calendar.getInstance();
        c.setTime(end);
        // Infants get a window from 1095 days ago up to the present moment.
        c.add(Calendar.DATE, -1095);

        Calendar c2 = Calendar.getInstance();
        c2.setTime(start);

        if (!infantBirthDate.getText().toString().equalsIgnoreCase("")) {
            final int[] arrays = Util.getComponent(infantBirthDate.getText().toString());
            datePickerDialog.date(arrays[0], arrays[1], arrays[2]);
        } else {
            // An empty field again opens the picker at the oldest allowed date.
            datePickerDialog.date(c.get(Calendar.DATE), c.get(Calendar.MONTH), c.get(Calendar.YEAR));
        }
        datePickerDialog.dateRange(c.getTime().getTime(), start.getTime()).positiveAction(null).negativeAction(null);
        fragmentInfantBirthDate = DialogFragment.newInstance(datePickerDialog);

        return fragmentInfantBirthDate;
    }
}
