/*
 * Tracks seat checkboxes through shared MemoryStore keys. A check appends the seat to a text made
 * of the wagon followed by comma-joined seats and raises a count; an uncheck removes the seat and
 * lowers the count. When the count reaches the requested adults plus children, it opens
 * ChangeSeatConfirmDialog with that text, and going past that rolls the latest pick back. Changes
 * are not tracked while the after_select_wagon flag is true.
 */
package com.aldelin.mobile.listeners;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.CompoundButton;

import com.aldelin.mobile.fragments.booking.BookingChangeSeatFragment;
import com.aldelin.mobile.uis.ChangeSeatConfirmDialog;
import com.aldelin.mobile.utils.InternetConnectionDetector;
import com.aldelin.mobile.utils.MemoryStore;
import com.aldelin.mobile.utils.Tag;
import com.aldelin.mobile.utils.Util;

public class WagonSeatListener implements CompoundButton.OnCheckedChangeListener {
    InternetConnectionDetector _cd;
    private Context context;
    private String wagonValue;
    private String seatValue;
    private BookingChangeSeatFragment fragment;

    public WagonSeatListener(Context context, BookingChangeSeatFragment fragment, String wagonValue, String seatValue, InternetConnectionDetector cd) {
        this.context = context;
        this.wagonValue = wagonValue;
        this.seatValue = seatValue;
        this._cd = cd;
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // A missing flag counts as false, so selections are tracked unless the flag has been
        // stored as true.
        Boolean afterSelectWagon = MemoryStore.get(context, "after_select_wagon", false) == null ? false : (Boolean) MemoryStore.get(context, "after_select_wagon");
        int seatSelected = 0;
        int totalSeat = 0;

        totalSeat = Util.getInt(context, "request_adult") + Util.getInt(context, "request_child");
        // This is stored on every change, checked or not, before the flag test below.
        MemoryStore.set(context, "last_seat_selected", this.seatValue);

        if (isChecked && compoundButton.isEnabled() && !afterSelectWagon) {
            seatSelected = MemoryStore.get(context, "seat_selected_count", false) == null ? 0 : Util.getInt(context, "seat_selected_count");
            String seatSelectedValue;

            Log.i(Tag.INFO, "VALUE NE : " + MemoryStore.get(context, "seat_selected_text"));

            // There are three cases. Stored text equal to the wagon plus a space holds no seat
            // yet, so the seat follows the wagon. Other non-blank text gets a comma and the seat
            // appended. Nothing stored starts afresh. With wagon "K-3", picking 5A then 5B gives
            // "K-3 5A" then "K-3 5A,5B".
            if (MemoryStore.get(context, "seat_selected_text", false) != null && MemoryStore.get(context, "seat_selected_text").toString().equalsIgnoreCase(this.wagonValue + " "))
                seatSelectedValue = this.wagonValue + " " + this.seatValue;
            else if (MemoryStore.get(context, "seat_selected_text", false) != null && !MemoryStore.get(context, "seat_selected_text").toString().trim().equalsIgnoreCase(""))
                seatSelectedValue = MemoryStore.get(context, "seat_selected_text") + "," + this.seatValue;
            else
                seatSelectedValue = this.wagonValue + " " + this.seatValue;

            MemoryStore.set(context, "seat_selected_text", seatSelectedValue);
            seatSelected++;
            MemoryStore.set(context, "seat_selected_count", seatSelected);

            // With 1 adult and 1 child, the second pick makes the count 2 and opens the
            // confirmation with the full seat text; a third pick takes the branch below.
            if (totalSeat == seatSelected) {
                ChangeSeatConfirmDialog.show(context, ((AppCompatActivity) context).getSupportFragmentManager(), seatSelectedValue, this._cd);
            } else if (totalSeat < seatSelected) {
                seatSelected--;

                MemoryStore.set(context, "seat_selected_count", seatSelected);
                // Removes this seat whole, whether it follows the wagon name or a comma.
                MemoryStore.set(context, "seat_selected_text", Util.removeSeat(MemoryStore.get(context, "seat_selected_text").toString(), this.seatValue));
                compoundButton.setChecked(false);
            }

        } else if (!isChecked && compoundButton.isEnabled() && !afterSelectWagon) {
            seatSelected = MemoryStore.get(context, "seat_selected_count", false) == null ? 0 : Util.getInt(context, "seat_selected_count");
            // This guard keeps the stored count from dropping below zero when nothing was
            // recorded.
            if (seatSelected > 0) {
                seatSelected--;
                MemoryStore.set(context, "seat_selected_count", seatSelected);
                MemoryStore.set(context, "seat_selected_text", Util.removeSeat(MemoryStore.get(context, "seat_selected_text").toString(), this.seatValue));
            }
        }
    }
}
