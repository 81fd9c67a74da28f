/*
 * Runs the schedule search from the form. On click it checks connectivity, parses station codes
 * from the two station fields, and saves raw and converted inputs in MemoryStore for later screens
 * such as payment. It then validates passenger counts and stations and sends an encrypted
 * get_schedule request, whose reply goes to GetSchedulesResponseHandler. Values are saved before
 * validation, so a rejected search still overwrites them.
 */
package com.aldelin.mobile.listeners;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.aldelin.mobile.handlers.GetSchedulesResponseHandler;
import com.aldelin.mobile.uis.InfoDialog;
import com.aldelin.mobile.utils.Account;
import com.aldelin.mobile.utils.FmssRequestEncryptor;
import com.aldelin.mobile.utils.InternetConnectionDetector;
import com.aldelin.mobile.utils.MemoryStore;
import com.aldelin.mobile.utils.RequestHandler;
import com.aldelin.mobile.utils.Tag;
import com.aldelin.mobile.utils.Util;

public class GetScheduleListener extends BaseEventListener {

    /**
     * Used only for its fragment manager when showing validation messages.
     */
    protected Fragment fragment;

    protected AutoCompleteTextView departure;
    protected AutoCompleteTextView destination;

    protected TextView date = null;
    protected TextView adult = null;
    protected TextView child = null;
    protected TextView baby = null;

    Boolean isConnectionExist = false;
    InternetConnectionDetector _cd;

    public GetScheduleListener(Context context, Fragment fragment, AutoCompleteTextView departure, AutoCompleteTextView destination, TextView date, TextView adult, TextView child, TextView baby, InternetConnectionDetector cd) {
        super(context);
        this.departure = departure;
        this.destination = destination;
        this.date = date;
        this.adult = adult;
        this.child = child;
        this.baby = baby;

        this.fragment = fragment;

        this._cd = cd;
    }

    @Override
    public void onClick(View view) {
        isConnectionExist = _cd.isConnectingToInternet();
        if (isConnectionExist) {
            RequestParams request = new RequestParams();
            String departureCode = "";
            try {
                // Station text must look like "Name (CODE)": splitting on "(" and dropping ")"
                // turns "Alpha (ABC)" into "ABC". Without a "(", the index throws and the
                // exception is swallowed. The code then stays "", and the MemoryStore keys keep
                // their previous values.
                departureCode = departure.getEditableText().toString().split("\\(")[1].replace(")", "");
                MemoryStore.set(context, "request_departure", departure.getEditableText().toString());
                MemoryStore.set(context, "request_departure_code", departureCode);
            } catch (Exception e) {}
            Log.i(Tag.INFO, departure.getEditableText().toString());
            Log.i(Tag.INFO, departureCode);

            String destinationCode = "";
            try {
                destinationCode = destination.getEditableText().toString().split("\\(")[1].replace(")", "");
                MemoryStore.set(context, "request_destination", destination.getEditableText().toString());
                MemoryStore.set(context, "request_destination_code", destinationCode);
            } catch (Exception e) {}
            Log.i(Tag.INFO, destination.getEditableText().toString());
            Log.i(Tag.INFO, destinationCode);

            // The converted date goes into the request. The raw text is saved too, because the
            // payment step converts it again.
            String dateString = Util.convertToServerReadable(date.getText().toString());
            MemoryStore.set(context, "request_date_departure", date.getText().toString());
            MemoryStore.set(context, "request_date_departure_server", dateString);
            Log.i(Tag.INFO, date.getText().toString());
            Log.i(Tag.INFO, dateString);

            // The label is stripped and newlines become spaces before trimming, so "2\nDewasa"
            // becomes "2". Any other leftover text makes Integer.valueOf throw, and that is not
            // caught here.
            int adultCount = Integer.valueOf(adult.getText().toString().replace("Dewasa", "").replace("\n", " ").trim());
            // The child count is always 0; the child view is not read.
            int childCount = 0;
            int babyCount = Integer.valueOf(baby.getText().toString().replace("Bayi", "").replace("\n", " ").trim());

            // Stored as boxed Integers, which the payment listener unboxes with (int) casts.
            MemoryStore.set(context, "request_adult", adultCount);
            MemoryStore.set(context, "request_child", childCount);
            MemoryStore.set(context, "request_baby", babyCount);
            Log.i(Tag.INFO, String.valueOf(adultCount));
            Log.i(Tag.INFO, String.valueOf(childCount));
            Log.i(Tag.INFO, String.valueOf(babyCount));

            // Checks run in order, and only the first failure is shown. 1 adult with 2 babies
            // reports the baby rule, and 0 adults with 0 babies reports the zero-adult rule.
            if(adultCount < babyCount){
                InfoDialog.show(fragment.getFragmentManager(), "Info", "Jumlah dewasa tidak boleh lebih kecil daripada jumlah bayi.");
            } else if (adultCount == 0) {
                InfoDialog.show(fragment.getFragmentManager(), "Info", "Jumlah dewasa tidak boleh 0.");
            } else if (departure.getEditableText().toString().equalsIgnoreCase("")) {
                InfoDialog.show(fragment.getFragmentManager(), "Info", "Pilih stasiun keberangkatan.");
            } else if (departureCode.equalsIgnoreCase("")) {
                InfoDialog.show(fragment.getFragmentManager(), "Info", "Pilih stasiun keberangkatan.");
            } else if (departure.getEditableText().toString().equalsIgnoreCase("")) {
                InfoDialog.show(fragment.getFragmentManager(), "Info", "Pilih stasiun kedatangan.");
            } else if (destinationCode.equalsIgnoreCase("")) {
                InfoDialog.show(fragment.getFragmentManager(), "Info", "Pilih stasiun kedatangan.");
            } else {

                String requestString = "";
                try {
                    // The colon-separated fields follow a fixed order and are encrypted with
                    // Util.getWib() as the second argument. If encryption throws, requestString
                    // stays "" and is still sent.
                    requestString = FmssRequestEncryptor.encrypt("get_schedule=" + departureCode + ":" + destinationCode + ":" + dateString + ":" + Account.ID_OUTLET + ":" + Account.PIN + ":" + Tag.VIA + ":" + Account.REQUEST_KEY + ":" + Account.getDeviceMacAddress(context), Util.getWib());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The encrypted payload becomes the parameter name, with an empty value.
                request.add(requestString, "");

                // The context is cast to AppCompatActivity, so the listener must be built with
                // one.
                FragmentManager fragmentManager = ((AppCompatActivity) this.context).getSupportFragmentManager();
                RequestHandler.doRequest(context, request, new GetSchedulesResponseHandler(context, fragmentManager));
            }
        } else {
            // Without a connection, nothing is parsed or stored.
            InfoDialog.show(((AppCompatActivity)this.context).getSupportFragmentManager(), "Tidak Ada Koneksi", "Koneksi Internet tidak ditemukan, mohon cek koneksi internet anda.");
        }
    }
}
