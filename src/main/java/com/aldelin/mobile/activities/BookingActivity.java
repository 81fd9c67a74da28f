/*
 * Shows the schedule list for a trip request read from MemoryStore, and hosts four booking
 * fragments that replace one another in a single container. onCreate builds the toolbar and an
 * item-less drawer, fills the header labels from stored request values, then loads the stored
 * "schedules" array and hands its inner arrays to a ScheduleListViewAdapter. The public switchTo
 * methods, none of them called within this activity, push a fragment onto the back stack, set the
 * toolbar title from that fragment's "title" argument and raise fragmentPosition. onBackPressed
 * lowers the counter on each pop and finishes the activity once it reaches zero.
 */
package com.aldelin.mobile.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.aldelin.mobile.R;
import com.aldelin.mobile.adapters.ScheduleListViewAdapter;
import com.aldelin.mobile.fragments.booking.BookingChangeSeatFragment;
import com.aldelin.mobile.fragments.booking.BookingFormFragment;
import com.aldelin.mobile.fragments.booking.BookingPaymentResultFragment;
import com.aldelin.mobile.fragments.booking.BookingResultFragment;
import com.aldelin.mobile.utils.DataType;
import com.aldelin.mobile.utils.InternetConnectionDetector;
import com.aldelin.mobile.utils.MemoryStore;

import java.util.ArrayList;

import org.json.JSONArray;

public class BookingActivity extends AppCompatActivity {
    /**
     * Each fragment is created once per activity instance and reused every time its switch method
     * runs; the switch methods read the toolbar title back from its "title" argument.
     */
    private BookingFormFragment passengerForm = BookingFormFragment.newInstance("Isi Data Penumpang");
    private BookingResultFragment bookingResult = BookingResultFragment.newInstance("Hasil Booking");
    private BookingPaymentResultFragment bookingPaymentResult = BookingPaymentResultFragment.newInstance("Hasil Pembayaran");
    private BookingChangeSeatFragment changeSeat = BookingChangeSeatFragment.newInstance("Pilih Kursi");

    /**
     * Built in onCreate, then used by onSaveInstanceState and onBackPressed, so both depend on
     * onCreate having run.
     */
    private Drawer result = null;
    InternetConnectionDetector cd;

    /**
     * Switch calls minus popping back presses; zero means no booking fragment is stacked over the
     * schedule list.
     */
    private int fragmentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);
        // A recreated activity gets its back stack back, and the counter follows it.
        fragmentPosition = getSupportFragmentManager().getBackStackEntryCount();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        cd = new InternetConnectionDetector(getApplicationContext());

        // The drawer has no items here; it is built only so its saved state can be restored and
        // saved, and so an open drawer can be closed on back.
        result = new DrawerBuilder()
                .withActivity(this)
                .withSavedInstance(savedInstanceState)
                .build();

        if(getSupportActionBar() != null) {
            // The up arrow leads to onOptionsItemSelected, which finishes the activity at once,
            // whatever fragments are stacked.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(false);
        }

        fillViewData();

        ArrayList<JSONArray> list = new ArrayList<>();

        try {
            // Every element must itself be a JSONArray. A failed cast, or a missing stored value
            // that leaves data null, jumps to the catch and keeps only the rows added so far.
            JSONArray data = (JSONArray) MemoryStore.get(this, "schedules", true, DataType.JSON_ARRAY);

            for(int i = 0; i < data.length(); i++) {
                JSONArray object = (JSONArray) data.get(i);
                // The index always equals the list's current size, so this simply appends in the
                // stored order.
                list.add(i, object);
            }

        } catch(Exception e) {
            Throwable cause = e.getCause();
            // The cause can be null, so it is checked before reading its message.
            Log.e("ERROR MESSAGE", e.getMessage() + " " + e.getClass() + " DAN " + (cause != null ? cause.getMessage() : null) + " " + cause);
            Log.e("ERROR STACK", Log.getStackTraceString(e));
        }

        ListView listView = (ListView) findViewById(R.id.activity_booking_schedule_list_view);
        // The adapter is set even after a load failure, so the screen shows an empty or partial
        // list instead of crashing.
        listView.setAdapter(new ScheduleListViewAdapter(this, R.layout.list_schedule, list, cd));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /** FILL VIEW'S DATA **/
    private void fillViewData() {
        TextView titleTop = (TextView) this.findViewById(R.id.title_top);
        titleTop.setText(MemoryStore.get(this, "request_departure") + " - " + MemoryStore.get(this, "request_destination"));
        TextView titleDate = (TextView) this.findViewById(R.id.title_top_date);
        titleDate.setText(MemoryStore.get(this, "request_date_departure").toString());

        TextView titleAdult = (TextView) this.findViewById(R.id.title_top_adult);
        titleAdult.setText("Dewasa : " + MemoryStore.get(this, "request_adult") + " Orang");

        TextView titleChild = (TextView) this.findViewById(R.id.title_top_child);
        titleChild.setText("Anak : " + MemoryStore.get(this, "request_child") + " Orang");

        TextView titleBaby = (TextView) this.findViewById(R.id.title_top_baby);
        titleBaby.setText("Bayi : " + MemoryStore.get(this, "request_baby") + " Orang");
    }

    /** SWITCH TO PASSENGER FORM PAGE **/
    public void switchToPassengerForm() {
        // The title is set before the transaction; replace plus addToBackStack means a back press
        // restores whatever the container held before.
        if(getSupportActionBar() != null)
            getSupportActionBar().setTitle(passengerForm.getArguments().getString("title"));

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
                .replace(R.id.fragment_container, passengerForm)
                .addToBackStack(null)
                .commit();

        // One increment per back-stack entry keeps the counter in step with the pops in
        // onBackPressed.
        fragmentPosition++;
    }

    /** SWITCH TO BOOKING RESULT PAGE **/
    public void switchToBookingResult() {
        if(getSupportActionBar() != null)
            getSupportActionBar().setTitle(bookingResult.getArguments().getString("title"));

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
                .replace(R.id.fragment_container, bookingResult)
                .addToBackStack(null)
                .commit();

        fragmentPosition++;
    }

    public void switchToBookingPaymentResult() {
        // Same pattern as the other switch methods; the title comes from this fragment's "title"
        // argument.
        if(getSupportActionBar() != null)
            getSupportActionBar().setTitle(bookingPaymentResult.getArguments().getString("title"));

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
                .replace(R.id.fragment_container, bookingPaymentResult)
                .addToBackStack(null)
                .commit();

        fragmentPosition++;
    }

    public void switchToChangeSeats() {
        // Same pattern; it can be called while another booking fragment is shown, which stacks a
        // further entry.
        if(getSupportActionBar() != null)
            getSupportActionBar().setTitle(changeSeat.getArguments().getString("title"));

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
                .replace(R.id.fragment_container, changeSeat)
                .addToBackStack(null)
                .commit();

        fragmentPosition++;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The drawer writes its state into the bundle before the superclass saves it, so
        // withSavedInstance in onCreate can read it back.
        super.onSaveInstanceState(result.saveInstanceState(outState));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())   {
            case android.R.id.home:
                this.finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An open drawer absorbs the back press. Otherwise the counter decides: after
        // switchToPassengerForm then switchToBookingResult it is 2, two backs pop to 0, and a
        // third finishes the activity.
        if(result != null && result.isDrawerOpen()) {
            result.closeDrawer();
        } else {
            if(fragmentPosition == 0) {
                this.finish();
            } else {
                super.onBackPressed();
                fragmentPosition--;
            }
        }
    }
}
