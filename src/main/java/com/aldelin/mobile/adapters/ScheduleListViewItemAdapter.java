/*
 * Renders one seat class of a train inside the nested list built by ScheduleListViewAdapter,
 * showing the class name, free seats, times and the adult fare. It reads the times at indices 7
 * and 8, which exist only after ScheduleListViewAdapter.getView has appended them to each class
 * entry.
 */
package com.aldelin.mobile.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.aldelin.mobile.R;
import com.aldelin.mobile.utils.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class ScheduleListViewItemAdapter extends ArrayAdapter<JSONArray> {
    private ArrayList<JSONArray> items;
    private Context context;

    public ScheduleListViewItemAdapter(Context context, int viewResourceId, ArrayList<JSONArray> items) {
        super(context, viewResourceId, items);

        this.context = context;
        this.items = items;
    }

    /**
     * Expects the context to be an AppCompatActivity for its layout inflater. Entry layout: 0 is
     * the subclass, 1 the seats left, 2 the class code for Util.getTrainType and 3 the adult fare.
     */
    @SuppressLint("SetTextI18n")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = ((AppCompatActivity) context).getLayoutInflater().inflate(R.layout.list_schedule_row_items, parent, false);
        }


        JSONArray row = items.get(position);

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView availableSeats = (TextView) view.findViewById(R.id.available_seats);
        TextView departureInfo = (TextView) view.findViewById(R.id.time_departure);
        TextView destinationInfo = (TextView) view.findViewById(R.id.time_arrival);
        TextView priceInfo = (TextView) view.findViewById(R.id.price_info);

        // A JSONException partway through leaves the remaining views showing whatever a recycled
        // view already held.
        try {
            String trainType = Util.getTrainType((String) row.get(2));
            title.setText(trainType + " - " + row.get(0));
            availableSeats.setText(row.getString(1));
            departureInfo.setText(row.getString(7));
            destinationInfo.setText(row.getString(8));

            // TODO : Change these to new scope (method static?) ;)
            Locale locale = new Locale("id", "ID");
            DecimalFormat kursIndonesia = (DecimalFormat)DecimalFormat.getCurrencyInstance(locale);
            // The new symbols are id-ID's, so the decimal separator is ','.
            DecimalFormatSymbols formatRp = new DecimalFormatSymbols(locale);

            // Replaces the locale's currency symbol and sets '.' for thousands. A fare of 150000
            // then shows as Rp. 150.000, plus any fraction digits the id-ID pattern adds, followed
            // by the literal ",-".
            formatRp.setCurrencySymbol("Rp. ");
            formatRp.setGroupingSeparator('.');

            kursIndonesia.setDecimalFormatSymbols(formatRp);

            priceInfo.setText("Harga Tiket Dewasa                                   : " + kursIndonesia.format(row.get(3)) + ",-");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }
}
