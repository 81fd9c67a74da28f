/*
 * Shows a train schedule in which each row is a JSONArray for one train, with a second ListView
 * nested inside each row for that train's seat classes. getView copies the train's times, number
 * and name onto the end of every class entry, so the nested ScheduleListViewItemAdapter and the
 * click handler can read them from the class entry alone. Tapping a class checks the connection
 * and stores the chosen train under request_* keys in MemoryStore. It then sends an encrypted fare
 * request, built from those values and the earlier search stored there, through RequestHandler
 * with a GetFareResponseHandler.
 */
package com.aldelin.mobile.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.aldelin.mobile.R;
import com.aldelin.mobile.handlers.GetFareResponseHandler;
import com.aldelin.mobile.uis.InfoDialog;
import com.aldelin.mobile.utils.Account;
import com.aldelin.mobile.utils.FmssRequestEncryptor;
import com.aldelin.mobile.utils.InternetConnectionDetector;
import com.aldelin.mobile.utils.MemoryStore;
import com.aldelin.mobile.utils.RequestHandler;
import com.aldelin.mobile.utils.Tag;
import com.aldelin.mobile.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ScheduleListViewAdapter extends ArrayAdapter<JSONArray> {
    private ArrayList<JSONArray> items;
    private Context context;
    InternetConnectionDetector _cd;

    public ScheduleListViewAdapter(Context context, int viewResourceId, ArrayList<JSONArray> items, InternetConnectionDetector cd) {
        super(context, viewResourceId, items);

        this.context        = context;
        this.items          = items;
        this._cd            = cd;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Expects the adapter's context to be an AppCompatActivity, since the inflater and later the
     * fragment manager come from it. Row layout: index 0 is the train number, 1 the train name, 2
     * the departure time, 3 the arrival time and 6 the array of class entries.
     */
    @SuppressWarnings("unchecked")
    @SuppressLint("SetTextI18n")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = ((AppCompatActivity) context).getLayoutInflater().inflate(R.layout.list_schedule_row, parent, false);
        }

        JSONArray row = items.get(position);

        ArrayList<JSONArray> classes = new ArrayList<>();
        String trainType;
        TextView trainName = (TextView) view.findViewById(R.id.train_name);
        TextView trainTimeInfo = (TextView) view.findViewById(R.id.train_time_info);
        try {
            // If any read below throws JSONException, the headers keep their previous text and
            // classes holds only the entries added before the failure, which the nested list then
            // shows.
            JSONArray classItems = (JSONArray) row.get(6);

            // Train Type Starting
            trainType = "";
            // The appended values are later read at indices 7 to 10, which lines up only when each
            // entry arrives with seven values (0 to 6). The appends go into the same JSONArray
            // objects the row holds, so a second getView for this row adds four more values after
            // them, and indices 7 to 10 keep the first set.
            for ( int i = 0; i < classItems.length(); i++ ) {
                JSONArray item = (JSONArray) classItems.get(i);

                // Append departure time, arrival time (with "." replaced by ":"),
                // train number and train name to each class item
                item.put(item.length(), ((String) row.get(2)).replace(".", ":"));
                item.put(item.length(), ((String) row.get(3)).replace(".", ":"));
                item.put(item.length(), row.get(0));
                item.put(item.length(), row.get(1));

                // The header's train type comes from the first class entry's code at index 2 only;
                // with no class entries it stays empty.
                if (i == 0)
                    trainType = Util.getTrainType(item.get(2).toString());

                classes.add(item);
            }
            // Train Type Ending

            trainName.setText(row.get(1) + " - " + trainType);
            trainTimeInfo.setText("Berangkat : " + ((String) row.get(2)).replace(".", ":") +
                    " - Tiba : " + ((String) row.get(3)).replace(".", ":"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final ListView listView = (ListView) view.findViewById(R.id.list_schedule_items_view);
        // A new nested adapter is built on every getView, so a recycled row view always shows this
        // row's classes.
        listView.setAdapter(new ScheduleListViewItemAdapter(context, R.layout.list_schedule_row_items, classes));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {

                // The result is kept in the adapter-wide isConnectionExist field, which every
                // row's listener overwrites.
                isConnectionExist = _cd.isConnectingToInternet();
                if (isConnectionExist) {
                    JSONArray item = (JSONArray) listView.getItemAtPosition(position);

                    String departureCode = (String) MemoryStore.get(context, "request_departure_code");
                    String destinationCode = (String) MemoryStore.get(context, "request_destination_code");
                    String departureDate = (String) MemoryStore.get(context, "request_date_departure_server");

                    // These three keys must hold Integers, since the casts and unboxing throw
                    // otherwise. The total is their sum, so 2 adults, 1 child and 0 babies give
                    // "3".
                    String adultCount = String.valueOf(((Integer) MemoryStore.get(context, "request_adult")).intValue());
                    String childCount = String.valueOf(((Integer) MemoryStore.get(context, "request_child")).intValue());
                    String babyCount = String.valueOf(((Integer) MemoryStore.get(context, "request_baby")).intValue());
                    String totalCount = String.valueOf(Integer.valueOf(adultCount) + Integer.valueOf(childCount) + Integer.valueOf(babyCount));

                    String trainNumber = "", trainName = "", trainClass = "",
                            trainSubClass = "", trainDepartureCode = "", trainDepartureTime = "",
                            trainDestinationCode = "", trainDestinationTime = "";
                    int adultPrice = 0;
                    // Indices 9 and 10 are the train number and name appended in getView. If a
                    // read throws, the fields read so far keep their values, the rest stay empty
                    // strings, and adultPrice stays 0.
                    try {
                        trainNumber = (String) item.get(9);
                        trainName = ((String) item.get(10)).replace(" ", "+");
                        trainClass = Util.getTrainType((String) item.get(2));
                        trainSubClass = (String) item.get(0);
                        // The station label is cut at its first '(' and trimmed, then spaces
                        // become '+', so "Pasar Senen (PSE)" becomes "Pasar+Senen".
                        trainDepartureCode = ((String) MemoryStore.get(context, "request_departure")).split("\\(")[0].trim().replace(" ", "+");
                        // Times are turned back from the display form with ':' to '.', which also
                        // keeps them from adding extra separators to the ':'-joined request below.
                        trainDepartureTime = ((String) item.get(7)).replace(":", ".");
                        trainDestinationCode = ((String) MemoryStore.get(context, "request_destination")).split("\\(")[0].trim().replace(" ", "+");
                        trainDestinationTime = ((String) item.get(8)).replace(":", ".");
                        adultPrice = (Integer) item.get(3);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MemoryStore.set(context, "request_train_number", trainNumber);
                    MemoryStore.set(context, "request_train_name", trainName);
                    MemoryStore.set(context, "request_class", trainClass);
                    MemoryStore.set(context, "request_subclass", trainSubClass);
                    Log.i(Tag.INFO, "SUBCLASS E : " + MemoryStore.get(context, "request_subclass"));
                    MemoryStore.set(context, "request_departure_station", trainDepartureCode);
                    MemoryStore.set(context, "request_departure_time", trainDepartureTime);
                    MemoryStore.set(context, "request_destination_station", trainDestinationCode);
                    MemoryStore.set(context, "request_destination_time", trainDestinationTime);
                    MemoryStore.set(context, "request_adult_price", adultPrice);

                    RequestParams request = new RequestParams();
                    String requestString = "";
                    try {
                        // Fields are joined with ':' in a fixed order after the
                        // cekavbfare_desktop= prefix, and the departure date is sent twice.
                        // Util.getWib() is passed to the encryptor alongside the text. If
                        // encryption throws, requestString stays empty.
                        requestString = FmssRequestEncryptor.encrypt("cekavbfare_desktop=" +
                                trainNumber + ":" +
                                departureCode + ":" +
                                destinationCode + ":" +
                                departureDate + ":" +
                                departureDate + ":" +
                                trainSubClass + ":" +
                                adultCount + ":" +
                                childCount + ":" +
                                babyCount + ":" +
                                totalCount + ":" +
                                Account.ID_OUTLET + ":" +
                                Account.PIN + ":" +
                                trainName + ":" +
                                trainDepartureCode + ":" +
                                trainDepartureTime + ":" +
                                trainDestinationCode + ":" +
                                trainDestinationTime + ":" +
                                trainClass + ":" +
                                Tag.VIA + ":" +
                                Account.MID + ":" +
                                Account.REQUEST_KEY + ":" +
                                Account.getDeviceMacAddress(context), Util.getWib());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The encrypted text is sent as a parameter name with an empty value.
                    request.add(requestString, "");

                    FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
                    RequestHandler.doRequest(context, request, new GetFareResponseHandler(context, fragmentManager));
                } else {
                    InfoDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "Tidak Ada Koneksi", "Koneksi Internet tidak ditemukan, mohon cek koneksi internet anda.");
                }
            }
        });

        setListViewHeightBasedOnItems(listView);

        return view;
    }

    Boolean isConnectionExist = false;
    /**
     * Gives a ListView an explicit height equal to all its items plus its dividers, so it shows
     * every entry without scrolling inside its parent row. Each item is built fresh through the
     * adapter's getView and measured unconstrained, and the divider term is the divider height
     * times (items - 1) plus a fixed 50. For 3 items of 100 px and a 2 px divider, the height is
     * 300 + 4 + 50 = 354. Returns false and changes nothing when the list has no adapter.
     */
    public boolean setListViewHeightBasedOnItems(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, listView);
                // An UNSPECIFIED measure spec lets each item report its natural height.
                item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                totalItemsHeight += item.getMeasuredHeight();
            }
            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() *
                    (numberOfItems - 1) + 50;

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();

            return true;

        } else {
            return false;
        }

    }
}
