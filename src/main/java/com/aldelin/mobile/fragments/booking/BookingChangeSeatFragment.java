/*
 * Builds a wagon seat map from JSON held in MemoryStore under "seat_code". onCreateView clears the
 * stored seat selection and then calls prepareView. prepareView draws the first wagon and gives
 * the whole wagon array to an OtherWagonListener. setWagonLayout turns each seat entry into a
 * table row and a column, then calls setSeatInfo. setSeatInfo enables or locks that seat's
 * checkbox from its availability flag and the subclass stored under "request_subclass".
 */
package com.aldelin.mobile.fragments.booking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.aldelin.mobile.R;
import com.aldelin.mobile.listeners.OtherWagonListener;
import com.aldelin.mobile.listeners.WagonSeatListener;
import com.aldelin.mobile.utils.InternetConnectionDetector;
import com.aldelin.mobile.utils.MemoryStore;
import com.aldelin.mobile.utils.Tag;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class BookingChangeSeatFragment extends Fragment {
	private static final String KEY_TITLE = "title";
	private InternetConnectionDetector cd;

    /**
     * Set on each setWagonLayout call from the wagon view passed in, so they always point at the
     * last wagon drawn.
     */
    TextView wagonLabel;
    TableLayout wagonTable;

	public static BookingChangeSeatFragment newInstance(String title) {
		BookingChangeSeatFragment fragment = new BookingChangeSeatFragment();
		Bundle args = new Bundle();
		args.putString(KEY_TITLE, title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				R.layout.fragment_booking_change_seat, container, false);
		cd = new InternetConnectionDetector(getActivity());
		// Clears both selection keys before the view is built, so no selection count or text is
		// left over from an earlier visit.
		MemoryStore.set(getActivity(),"seat_selected_count",null);
		MemoryStore.set(getActivity(),"seat_selected_text",null);
		prepareView(rootView);
		return rootView;
	}

	private void prepareView(View v) {
		
		JSONArray wagons = (JSONArray) MemoryStore.get(getActivity(),
				"seat_code");
		try {
			JSONArray wagonData = (JSONArray) wagons.get(0);
			View wagon = v.findViewById(R.id.wagon);
			wagon.setVisibility(View.VISIBLE);
			TextView otherWagonLabel = (TextView) wagon
					.findViewById(R.id.other_wagon_label);
			otherWagonLabel.setOnClickListener(new OtherWagonListener(getActivity(), this, wagon, wagons));
			setWagonLayout(wagon, wagonData);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * wagonData is [name, number, rows], and each row is [rowNumber, letter, subclass,
	 * availability]; for example, ["EKS", 2, …] gives the label "GERBONG EKS-2" and the wagonValue
	 * "EKS-2".
	 */
	public void setWagonLayout(View wagon, JSONArray wagonData){

		try {
            wagonLabel = (TextView) wagon.findViewById(R.id.wagon_label);
            wagonTable = (TableLayout) wagon.findViewById(R.id.wagon_table);
            wagonLabel.setText("GERBONG " + wagonData.get(0) + "-"
                    + wagonData.get(1));

            JSONArray wagonRows = (JSONArray) wagonData.get(2);
            String wagonValue = wagonData.get(0) + "-" + wagonData.get(1);

            for (int j = 0; j < wagonRows.length(); j++) {
                JSONArray wagonRow = (JSONArray) wagonRows.get(j);
                int rowNumber = (Integer) wagonRow.get(0);
                String alphabet = String.valueOf(wagonRow.get(1));
                String subclass = String.valueOf(wagonRow.get(2));
                String avail = String.valueOf(wagonRow.get(3));
                // The letter becomes a 1-based column; "C" gives 3, which picks the fourth child
                // of the TableRow, because child 0 is the row label.
                int alphabetNumber = Integer.valueOf(getAlphabetNumber(alphabet));

                Log.i(Tag.INFO, "nomor kursi " + String.valueOf(rowNumber)
                                + alphabet + " avail-> " + avail);
                // rowNumber is used directly as the TableLayout child index, so the layout must
                // hold at least that many rows; each row is shown only once it appears in the
                // data.
                TableRow row = (TableRow) wagonTable.getChildAt(rowNumber);
                row.setVisibility(View.VISIBLE);
                TextView rowLabel = (TextView) row.getChildAt(0);
                rowLabel.setText("Baris Ke " + rowNumber);
                
                LinearLayout layout = (LinearLayout) row.getChildAt(alphabetNumber);
                setSeatInfo(layout, rowNumber, alphabetNumber, wagonValue, wagonRow, subclass, alphabet);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
		// This runs after the try block, so the flag is reset even when parsing fails partway
		// through.
		MemoryStore.set(getActivity(), "after_select_wagon",false);
	}

    private void setSeatInfo(LinearLayout layout, int row, int col, String wagonValue, JSONArray wagonRow, String subclass, String alphabet) {
        try {
            // Only seats of the requested subclass are updated
            String responseSubclass = MemoryStore.get(getActivity(), "request_subclass").toString();

            CheckBox column = (CheckBox) layout.getChildAt(0);
            // col starts at 1 for "A", so col-1 indexes this array; row 5 with col 3 gives the
            // label "5C".
            String[] columnAlphabets = new String[] {"A", "B", "C", "D", "E", "F"};
            TextView columnText1 = (TextView) layout.getChildAt(1);

            // An availability of "0" means free; the box is enabled, unchecked, and given a
            // listener that carries the wagon and seat label.
            if(wagonRow != null && wagonRow.get(3).toString().equalsIgnoreCase("0") && subclass.equalsIgnoreCase(responseSubclass)){
                // seat available
                Log.i(Tag.INFO, "DIENABLE");
                columnText1.setText(row + columnAlphabets[col-1]);
                column.setEnabled(true);
                column.setChecked(false);
                column.setOnCheckedChangeListener(new WagonSeatListener(getActivity(), this, wagonValue, columnText1.getText().toString(), cd));
            } else if(wagonRow != null && wagonRow.get(3).toString().equalsIgnoreCase("1") && subclass.equalsIgnoreCase(responseSubclass)) {
                // seat not available
                Log.i(Tag.INFO, "DIDISABLE");
                // Only a box that is still enabled is locked and checked; a value other than "0"
                // or "1", or a different subclass, leaves the box as it is.
                if(column.isEnabled()) {
                    columnText1.setText(row + columnAlphabets[col-1]);
                    column.setEnabled(false);
                    column.setChecked(true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps "A" to "F" to "1" to "6"; any other letter returns null.
     */
    private String getAlphabetNumber(String alphabet) {
        HashMap<String, String> collections = new HashMap<String, String>();
        collections.put("A", "1");
        collections.put("B", "2");
        collections.put("C", "3");
        collections.put("D", "4");
        collections.put("E", "5");
        collections.put("F", "6");

        return collections.get(alphabet);
    }
}
