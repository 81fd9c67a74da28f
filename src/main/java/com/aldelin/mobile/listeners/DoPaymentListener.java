/*
 * Confirms and sends a ticket payment for the current booking. On click it checks connectivity,
 * gathers the booking response and the search values that earlier screens left in MemoryStore,
 * builds the seat list and shows a yes/no dialog. Only the positive action builds the
 * colon-separated payment string, encrypts it and sends it through RequestHandler, and
 * DoPaymentResponseHandler handles the reply. The context must be an AppCompatActivity, because it
 * is cast to one to reach the fragment manager.
 */
package com.aldelin.mobile.listeners;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.aldelin.mobile.R;
import com.aldelin.mobile.handlers.DoPaymentResponseHandler;
import com.aldelin.mobile.uis.InfoDialog;
import com.aldelin.mobile.utils.Account;
import com.aldelin.mobile.utils.FmssRequestEncryptor;
import com.aldelin.mobile.utils.InternetConnectionDetector;
import com.aldelin.mobile.utils.MemoryStore;
import com.aldelin.mobile.utils.RequestHandler;
import com.aldelin.mobile.utils.Tag;
import com.aldelin.mobile.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoPaymentListener extends BaseEventListener {

    /**
     * Refreshed from the detector on every click, so it holds only the result of the latest check.
     */
    Boolean isConnectionExist = false;
    InternetConnectionDetector _cd;

    public DoPaymentListener(Context context, InternetConnectionDetector cd) {
        super(context);
        this._cd = cd;
    }

    @Override
    public void onClick(final View view) {
        isConnectionExist = _cd.isConnectingToInternet();
        if (isConnectionExist) {
            try {
                // Expects a JSONObject under "booking_result". If it is missing, the get calls
                // below throw a NullPointerException, which the JSONException catch does not
                // handle.
                JSONObject bookingResult = (JSONObject) MemoryStore.get(context, "booking_result");

                // String.valueOf keeps whatever type the JSON holds, so a number 5000 becomes
                // "5000".
                final String discount = String.valueOf(bookingResult.get("discount"));
                final String totalPrice = String.valueOf(bookingResult.get("normal_sales"));
                final String extraFee = String.valueOf(bookingResult.get("extra_fee"));

                // Each seat entry must be an array of at least four items. For a seat [a, b, c, d]
                // the loop appends "a-b/cd,". Two seats give "a-b/cd,e-f/gh,", and the regex below
                // strips the trailing commas to "a-b/cd,e-f/gh".
                JSONArray seats = (JSONArray) bookingResult.get("seat");

                String seatInfoS = "";
                for (int i = 0; i < seats.length(); i++) {
                    JSONArray seat = (JSONArray) seats.get(i);

                    seatInfoS += seat.get(0) + "-" + seat.get(1) + "/" + seat.get(2) + seat.get(3) + ",";
                }

                final String seatInfo;
                // A stored "change_seats_value" replaces the booking's seats, with each space
                // turned into "/", so "p q" is sent as "p/q".
                if (MemoryStore.get(context, "change_seats_value") == null) {
                    seatInfo = seatInfoS.replaceAll("[,]+$", "");
                } else {
                    seatInfo = MemoryStore.get(context, "change_seats_value").toString().replace(" ", "/");
                }

                // The first log always shows the list built from the booking, even when the stored
                // override is used.
                Log.i("SEAT INFO PAYMENT", seatInfoS.replaceAll("[,]+$", ""));
                Log.i("SEAT INFO PAYMENT", seatInfo);

                // Reads the raw date saved by the schedule search and converts it into the form
                // used in the payment string.
                final String date = Util.convertToPaymentReadable(MemoryStore.get(context, "request_date_departure").toString());
                final String trainNumber = (String) MemoryStore.get(context, "request_train_number");
                final String trainName = (String) MemoryStore.get(context, "request_train_name");
                final String trainClass = (String) MemoryStore.get(context, "request_class");
                final String departureStation = (String) MemoryStore.get(context, "request_departure_station");
                final String departureTime = (String) MemoryStore.get(context, "request_departure_time");
                final String destinationStation = (String) MemoryStore.get(context, "request_destination_station");
                final String destinationTime = (String) MemoryStore.get(context, "request_destination_time");

                // Only the first name before a comma is sent.
                final String adultName = MemoryStore.get(context, "adult_names").toString().split(",")[0];
                // The (int) casts unbox the Integer values that the schedule search stored; a
                // missing key throws here.
                final String adultCount = String.valueOf(((int) MemoryStore.get(context, "request_adult")));
                final String childCount = String.valueOf(((int) MemoryStore.get(context, "request_child")));
                final String babyCount = String.valueOf(((int) MemoryStore.get(context, "request_baby")));

                final String adultPrice = MemoryStore.get(context, "request_adult_price").toString();
                final String childPrice = MemoryStore.get(context, "request_child_price").toString();
                final String infantPrice = MemoryStore.get(context, "request_infant_price").toString();


                // The values above are final so that this anonymous builder can still use them
                // when the positive action fires later.
                SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {

                    @Override
                    public void onPositiveActionClicked(DialogFragment dialogFragment) {
                        RequestParams request = new RequestParams();
                        String requestString = "";

                        Log.i("ID TRANSAKSI", "ID TRANSAKSI UNTUK PAYMENT : " + Account.TRANSACTION_ID);
                        try {
                            // PIN and request key are masked in the log
                            Log.i("PAY", "payment=" + MemoryStore.get(context, "booking_code") + ":TUNAI:" + totalPrice + ":" + extraFee + ":" + trainNumber + ":" + adultName.replace("+", " ") + ":" +
                                    "" + trainName.replace("+", " ") + ":" + date + ":" + departureStation.replace("+", " ") + ":" +
                                    "" + departureTime.replace(".", "") + ":" + destinationStation.replace("+", " ") + ":" + destinationTime.replace(".", "") + ":" +
                                    "" + Util.getTrainType(trainClass) + ":" + seatInfo + ":" + adultCount + ":" + adultPrice + ":" +
                                    "" + childCount + ":" + childPrice + ":" + babyCount + ":" + infantPrice + ":" + Account.ID_OUTLET + ":" +
                                    "" + "****" + ":" + Account.TRANSACTION_ID + ":" + Tag.VIA + ":" + "****" + ":" + discount + ":" + Account.getDeviceMacAddress(context));

                            // The field order here must match the log line above and the payment
                            // format expected by the server. A "+" in names and stations becomes a
                            // space, and "." is removed from times, so "08.30" is sent as "0830".
                            // The string is encrypted with Util.getWib() as the second argument.
                            requestString = FmssRequestEncryptor.encrypt("payment=" + MemoryStore.get(context, "booking_code") + ":TUNAI:" + totalPrice + ":" + extraFee + ":" + trainNumber + ":" + adultName.replace("+", " ") + ":" +
                                            "" + trainName.replace("+", " ") + ":" + date + ":" + departureStation.replace("+", " ") + ":" +
                                            "" + departureTime.replace(".", "") + ":" + destinationStation.replace("+", " ") + ":" + destinationTime.replace(".", "") + ":" +
                                            "" + Util.getTrainType(trainClass) + ":" + seatInfo + ":" + adultCount + ":" + adultPrice + ":" +
                                            "" + childCount + ":" + childPrice + ":" + babyCount + ":" + infantPrice + ":" + Account.ID_OUTLET + ":" +
                                            "" + Account.PIN + ":" + Account.TRANSACTION_ID + ":" + Tag.VIA + ":" + Account.REQUEST_KEY + ":" + discount + ":" + Account.getDeviceMacAddress(context)
                                    , Util.getWib());
                        } catch (Exception e) {
                            // If encryption throws, requestString stays "" and the request below
                            // is still sent with that empty key.
                            e.printStackTrace();
                        }

                        // The encrypted payload is sent as a parameter name with an empty value.
                        request.add(requestString, "");



                        AppCompatActivity activity = (AppCompatActivity) context;
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        RequestHandler.doRequest(activity, request, new DoPaymentResponseHandler(activity, fragmentManager));

                        // Runs after the request is started, so the dialog's default handling
                        // comes last.
                        super.onPositiveActionClicked(dialogFragment);
                    }

                    @Override
                    public void onNegativeActionClicked(DialogFragment dialogFragment) {
                        super.onNegativeActionClicked(dialogFragment);
                    }
                };

                // The message shows the booking code to be paid, read again from MemoryStore here.
                builder.message("Apakah anda benar-benar ingin membayar kode booking " + MemoryStore.get(context, "booking_code") + "?")
                        .title("Konfirmasi Bayar")
                        .positiveAction("YA")
                        .negativeAction("TIDAK");

                DialogFragment dialogFragment = DialogFragment.newInstance(builder);
                dialogFragment.show(((AppCompatActivity) this.context).getSupportFragmentManager(), null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Without a connection, nothing is read from MemoryStore and only an info dialog is
            // shown.
            InfoDialog.show(((AppCompatActivity)this.context).getSupportFragmentManager(), "Tidak Ada Koneksi", "Koneksi Internet tidak ditemukan, mohon cek koneksi internet anda.");
        }
    }

}
