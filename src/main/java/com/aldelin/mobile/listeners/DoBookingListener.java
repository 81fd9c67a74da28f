/*
 * Submits a booking once the form is complete. It reads the chosen trip, passenger counts and
 * prices from MemoryStore and builds one colon-separated string from three parts: a trip block,
 * the adult, child and infant data from the fragment, and a buyer-and-account block. If logged in,
 * the string goes to Util.doBook; otherwise it goes to LoginDialog. Form validation runs before
 * the connectivity check, so an incomplete form is reported even when offline.
 */
package com.aldelin.mobile.listeners;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.aldelin.mobile.fragments.booking.BookingFormFragment;
import com.aldelin.mobile.uis.InfoDialog;
import com.aldelin.mobile.uis.LoginDialog;
import com.aldelin.mobile.utils.Account;
import com.aldelin.mobile.utils.InternetConnectionDetector;
import com.aldelin.mobile.utils.MemoryStore;
import com.aldelin.mobile.utils.Tag;
import com.aldelin.mobile.utils.Util;

public class DoBookingListener extends BaseEventListener {
	Boolean isConnectionExist = false;
	private BookingFormFragment fragment;
	private View viewFragment;
	InternetConnectionDetector _cd;

	public DoBookingListener(Context context, BookingFormFragment fragment, View viewFragment, InternetConnectionDetector cd) {
		super(context);

		this.fragment = fragment;
		this.viewFragment = viewFragment;
		this._cd = cd;
	}

	@Override
	public void onClick(View v) {
		if (fragment.isFilled(viewFragment)) {
			isConnectionExist = _cd.isConnectingToInternet();

			if (isConnectionExist) {
				// The string entries are cast to String and the count and price entries to
				// Integer, so each key must already hold a value of that type.
				String trainNumber = (String) MemoryStore.get(context, "request_train_number"),
						departureCode = (String) MemoryStore.get(context, "request_departure_code"),
						destinationCode = (String) MemoryStore.get(context, "request_destination_code"),
						dateDeparture = (String) MemoryStore.get(context, "request_date_departure_server"),
						subclass = (String) MemoryStore.get(context, "request_subclass"),
						adult = String.valueOf(((Integer) MemoryStore.get(context, "request_adult")).intValue()),
						child = String.valueOf(((Integer) MemoryStore.get(context, "request_child")).intValue()),
						infant = String.valueOf(((Integer) MemoryStore.get(context, "request_baby")).intValue()),
						total = String.valueOf(Integer.valueOf(adult).intValue() + Integer.valueOf(child).intValue() + Integer.valueOf(infant).intValue()),
						trainName = (String) MemoryStore.get(context, "request_train_name"),
						classTrain = (String) MemoryStore.get(context, "request_class"),
						departureStation = (String) MemoryStore.get(context, "request_departure_station"),
						departureTime = (String) MemoryStore.get(context, "request_departure_time"),
						destinationStation = (String) MemoryStore.get(context, "request_destination_station"),
						destinationTime = (String) MemoryStore.get(context, "request_destination_time");

				// The prices are unboxed to int and appear in bookingInfo as plain decimal
				// numbers.
				int adultPrice = (Integer) MemoryStore.get(context, "request_adult_price"),
						childPrice = (Integer) MemoryStore.get(context, "request_child_price"),
						infantPrice = (Integer) MemoryStore.get(context, "request_infant_price");

				// The departure date is written twice in a row, filling two consecutive fields of
				// the trip block.
				String listInfo = trainNumber + ":" + departureCode + ":" + destinationCode + ":" + dateDeparture + ":" + dateDeparture +
						":" + subclass + ":" + adult + ":" + child + ":" + infant + ":" + total,
						adultInfo = fragment.getAdultInfo(viewFragment),
						childInfo = fragment.getChildInfo(viewFragment),
						infantInfo = fragment.getBabyInfo(viewFragment),
						bookingInfo = fragment.getBuyerPhoneNumber(viewFragment) + ":" +
								Account.ID_OUTLET + ":" + Account.PIN + ":" +
								trainName + ":" +
								departureStation + ":" + departureTime + ":" +
								destinationStation + ":" + destinationTime + ":" +
								classTrain + ":" +
								adultPrice + ":" + childPrice + ":" + infantPrice + ":" +
								Tag.VIA + ":" +
								Account.MID + ":" +
								Account.REQUEST_KEY + ":" +
								Account.getDeviceMacAddress(context) + ":" + fragment.getBuyerEmail(viewFragment);

				// adultInfo and childInfo are joined with no colon between them, so the boundary
				// between them depends on what the fragment's getters return.
				String params = listInfo + ":" + adultInfo + childInfo + ":" + infantInfo + ":" + bookingInfo;

				if (!Account.IS_LOGIN) {
					// Not logged in yet: the login dialog continues the booking after a successful login
					LoginDialog.show(context, ((AppCompatActivity) context).getSupportFragmentManager(), params, _cd);
				} else {
					// false marks a direct booking, unlike the true that LoginResponseHandler
					// passes when resuming after login.
					Util.doBook(context, false, params, _cd);
				}
			} else {
				InfoDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "Tidak Ada Koneksi", "Koneksi Internet tidak ditemukan, mohon cek koneksi internet anda.");
			}
		} else {
			// Uses the fragment's own manager, while the other dialogs here use the activity's
			// support fragment manager.
			InfoDialog.show(fragment.getFragmentManager(), "Info", "Silahkan lengkapi data Anda terlebih dahulu");
		}
	}
}
