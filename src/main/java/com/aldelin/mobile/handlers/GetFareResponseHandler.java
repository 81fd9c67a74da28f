/*
 * Handles the fare reply for a booking. It reads passenger counts and per-type prices and fills in
 * empty prices. It then computes the total, stores all four prices in MemoryStore and moves the
 * BookingActivity host to the passenger form. A non-zero err_code shows err_msg instead. The cast
 * to BookingActivity comes before the err_code check, so context must be a BookingActivity for
 * every outcome.
 */
package com.aldelin.mobile.handlers;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.aldelin.mobile.activities.BookingActivity;
import com.aldelin.mobile.uis.InfoDialog;
import com.aldelin.mobile.uis.ProgressDialog;
import com.aldelin.mobile.utils.MemoryStore;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFareResponseHandler extends BaseResponseHandler {

    public GetFareResponseHandler(Context context, FragmentManager fragmentManager) {
        super(context, fragmentManager);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject responseJson) {
        super.onSuccess(statusCode, headers, responseJson);

        try {
            BookingActivity bookingActivity = (BookingActivity) this.context;

            if(responseJson.get("err_code").toString().equalsIgnoreCase("0")) {

                // Counts may arrive as JSON numbers or numeric strings; toString then
                // Integer.valueOf accepts both, but text such as "1.5" throws
                // NumberFormatException, which the catch does not cover.
                int numpaxAdult = Integer.valueOf(responseJson.get("numpax_adult").toString());
                int numpaxChild = Integer.valueOf(responseJson.get("numpax_child").toString());
                int numpaxInfant = Integer.valueOf(responseJson.get("numpax_infant").toString());

                String priceAdultText = "";
                String priceChildText = "";
                String priceInfantText = "";

                // An empty adult price falls back to the adult price already in MemoryStore. For
                // example, an empty price_adult with a stored 150000 gives "150000".
                if(responseJson.get("price_adult").toString().equalsIgnoreCase("")) {
                    priceAdultText = MemoryStore.get(this.context, "request_adult_price").toString();
                } else {
                    priceAdultText = responseJson.get("price_adult").toString();
                }

                // Empty child and infant prices count as 0 rather than using a stored value.
                if(responseJson.get("price_child").toString().equalsIgnoreCase("")) {
                    priceChildText = "0";
                } else {
                    priceChildText = responseJson.get("price_child").toString();
                }

                if(responseJson.get("price_infant").toString().equalsIgnoreCase("")) {
                    priceInfantText = "0";
                } else {
                    priceInfantText = responseJson.get("price_infant").toString();
                }

                // SUMMARY
                int priceAdult = Integer.valueOf(priceAdultText);
                int priceChild = Integer.valueOf(priceChildText);
                int priceInfant = Integer.valueOf(priceInfantText);

                // Example: 2 adults at 150000, 1 child at 75000 and 1 infant at 0 give 300000 +
                // 75000 + 0 = 375000. This is int arithmetic, so a total above 2147483647 wraps.
                int totalPrice = (numpaxAdult * priceAdult) + (numpaxChild * priceChild) + (numpaxInfant * priceInfant);

                // Stored as Integer, which overwrites the fallback that the next empty price_adult
                // will read.
                MemoryStore.set(this.context, "request_adult_price", priceAdult);
                MemoryStore.set(this.context, "request_child_price", priceChild);
                MemoryStore.set(this.context, "request_infant_price", priceInfant);
                MemoryStore.set(this.context, "request_total_price", totalPrice);

                bookingActivity.switchToPassengerForm();
            } else {
                // Uses the activity's own fragment manager rather than the fragmentManager field.
                InfoDialog.show(bookingActivity.getSupportFragmentManager(), "Informasi", responseJson.getString("err_msg"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ProgressDialog.hide();
    }
}
