/*
 * Robolectric tests of the way from the schedule search to a booking, each signed in through
 * Flow.signedIn. They cover searching and booking, signing in again in the middle of a booking,
 * the order of the search checks, station filtering, and the strings and fare totals the passenger
 * form produces. Each test drives the real screens with Flow's helpers and waits with Flow.until
 * for asynchronous work.
 */
package com.aldelin.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelin.mobile.activities.BookingActivity;
import com.aldelin.mobile.activities.UserActivity;
import com.aldelin.mobile.fragments.booking.BookingFormFragment;
import com.aldelin.mobile.handlers.GetFareResponseHandler;
import com.aldelin.mobile.utils.Account;
import com.aldelin.mobile.utils.MemoryStore;
import com.aldelin.mobile.utils.Util;

import java.util.Date;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    @After
    public void closeScreens() {
        Flow.closeScreens();
    }

    @Test
    public void searchTakeAFareAndBook() {
        UserActivity user = Flow.signedIn();
        Flow.search(user, "Gambir (GMR)", "Bandung (BD)", "2 Dewasa", "1 Bayi");
        BookingActivity booking = Flow.next(user, BookingActivity.class);
        String list = Flow.texts(booking.getWindow().getDecorView());
        // The booking list's header repeats the search: the stations and the count of each
        // passenger kind.
        assertTrue(list, list.contains("Gambir (GMR) - Bandung (BD)"));
        assertTrue(list, list.contains("Dewasa : 2 Orang"));
        assertTrue(list, list.contains("Bayi : 1 Orang"));
        Flow.takeClass(booking, "ARGO PARAHYANGAN", "EKSEKUTIF - A");

        Flow.until("the passenger form", () -> booking.findViewById(R.id.header_info3) != null);
        String form = Flow.texts(booking.findViewById(R.id.fragment_container));
        assertTrue(form, form.contains("ARGO PARAHYANGAN - EKSEKUTIF"));
        // (?s) lets .* cross the newlines that texts puts between views.
        assertTrue(form, form.matches("(?s).*Harga : Rp\\. 300.000.*"));
        // The infant's ID may copy the first adult's, which is not typed yet: it stays empty.
        MemoryStore.set(booking, "passenger1_id_card_number", null);
        // The null set above removes the key from MemoryStore and from its cache table, so no
        // number from an earlier run can be copied.
        TextView infantId = (TextView) booking.findViewById(R.id.passenger_infant_layout_1).findViewById(R.id.passenger_infant_id_card_input);
        infantId.performClick();
        Flow.clickInDialog("YA");
        assertEquals("", infantId.getText().toString());

        Flow.book(booking, new String[] {"Budi Santoso", "Ani"}, new String[] {"Cici"});
        assertTrue(Flow.dialogWith("Booking Berhasil").contains("Kode Booking : "));
        Flow.clickInDialog("OK");
        Flow.until("the booking result", () -> booking.findViewById(R.id.pay_book_button) != null);
        String result = Flow.texts(booking.findViewById(R.id.fragment_container));
        assertTrue(result, result.contains("Info Tempat Duduk : EKS1-1A,EKS1-1B"));
        // Names come back upper-cased, one to a line.
        assertTrue(result, result.contains("BUDI SANTOSO\nANI"));

        // Turned with the steps open, Back goes through them before it leaves.
        BookingActivity turned = Flow.recreate(booking);
        // Back on the recreated screen is expected to step back within the booking rather than
        // finish it, so the steps must survive recreation.
        turned.onBackPressed();
        assertFalse(turned.isFinishing());
    }

    @Test
    public void signingInFromThePassengerFormGoesOnWithTheBooking() {
        UserActivity user = Flow.signedIn();
        Flow.search(user, "Gambir (GMR)", "Bandung (BD)", "2 Dewasa", "1 Bayi");
        BookingActivity booking = Flow.next(user, BookingActivity.class);
        Flow.takeClass(booking, "ARGO PARAHYANGAN", "EKSEKUTIF - A");
        // Account back to its defaults, as a new process has it under the restored booking screen.
        Account.IS_LOGIN = false;
        Account.ID_OUTLET = Account.PIN = Account.REQUEST_KEY = null;
        Flow.book(booking, new String[] {"Budi Santoso", "Ani"}, new String[] {"Cici"});
        // Booking without sign-in state must ask for it first; after signing in from the dialog,
        // the same booking goes through without being typed again.
        Flow.dialogWith("LOGIN");
        ((EditText) Flow.inDialog(R.id.id_outlet_input)).setText("out001");
        ((EditText) Flow.inDialog(R.id.pin_input)).setText("123456");
        ((EditText) Flow.inDialog(R.id.request_key_input)).setText("KEY001");
        Flow.clickInDialog("LOGIN");
        assertTrue(Flow.dialogWith("Booking Berhasil").contains("Kode Booking : "));
        Flow.clickInDialog("OK");
        Flow.until("the booking result", () -> booking.findViewById(R.id.pay_book_button) != null);
        String result = Flow.texts(booking.findViewById(R.id.fragment_container));
        assertTrue(result, result.contains("Info Tempat Duduk : EKS1-1A,EKS1-1B"));
    }

    @Test
    public void searchChecksComeInOrder() {
        UserActivity user = Flow.signedIn();
        Flow.search(user, "", "", "1 Dewasa", "2 Bayi");
        // With both stations blank and more infants than adults, the passenger count check fires
        // first.
        Flow.dialogWith("Jumlah dewasa tidak boleh lebih kecil daripada jumlah bayi.");
        Flow.clickInDialog("OK");
        // Back is pressed so that the next search starts again from the button that opens the
        // form.
        user.onBackPressed();

        Flow.search(user, "Gambir", "Bandung (BD)", "2 Dewasa", "1 Bayi");
        // A name without the code in brackets is not taken as a station.
        Flow.dialogWith("Pilih stasiun keberangkatan.");
        Flow.clickInDialog("OK");
        user.onBackPressed();

        Flow.search(user, "Gambir (GMR)", "Bandung", "2 Dewasa", "1 Bayi");
        Flow.dialogWith("Pilih stasiun kedatangan.");
        Flow.clickInDialog("OK");
        user.onBackPressed();

        Flow.search(user, "Gambir (GMR)", "Solo Balapan (SLO)", "2 Dewasa", "0 Bayi");
        // Valid stations with no train between them are reported by an error dialog, not by an
        // empty list.
        assertTrue(Flow.dialogWith("Kesalahan").contains("Tidak ada jadwal"));
    }

    @Test
    public void stationsFilterByAnyPartOfTheirName() {
        UserActivity user = Flow.signedIn();
        // The station list arrives asynchronously under org_des, and filtering before then would
        // find nothing.
        Flow.until("stations", () -> MemoryStore.get(user, "org_des") != null);
        user.findViewById(R.id.search_schedule_button).performClick();
        Flow.until("the schedule form", () -> user.findViewById(R.id.departureStation) != null);
        AutoCompleteTextView departure = (AutoCompleteTextView) user.findViewById(R.id.departureStation);
        departure.setText("AN");
        // AN matches inside names whatever the case: Bandung and Solo Balapan contain an, Gambir
        // does not, which gives two items.
        Flow.until("the filter", () -> departure.getAdapter().getCount() == 2);
        assertEquals("Bandung (BD)", departure.getAdapter().getItem(0));
        assertEquals("Solo Balapan (SLO)", departure.getAdapter().getItem(1));
        // No match leaves the last list in place.
        departure.setText("xyz");
        // An always-true condition just idles the looper once so the filter can publish its
        // result.
        Flow.until("the filter", () -> true);
        assertEquals(2, departure.getAdapter().getCount());
    }

    @Test
    public void passengerStringsAndFareTotals() throws Exception {
        UserActivity user = Flow.signedIn();
        Flow.search(user, "Gambir (GMR)", "Bandung (BD)", "2 Dewasa", "1 Bayi");
        BookingActivity booking = Flow.next(user, BookingActivity.class);
        Flow.takeClass(booking, "ARGO PARAHYANGAN", "EKONOMI - C");
        Flow.until("the passenger form", () -> booking.findViewById(R.id.do_book_button) != null);
        View form = booking.findViewById(R.id.fragment_container);
        // Kept so that the fragment's string builders can be called directly on the filled form.
        BookingFormFragment fragment = (BookingFormFragment) booking.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The first adult's phone offers the buyer's number, an infant's id card the first adult's.
        Flow.type(form, R.id.booking_buyer_phone_input, "0811");
        form.findViewById(R.id.passenger_adult_layout_1).findViewById(R.id.passenger_adult_nohp_input).performClick();
        // YA accepts the offered copy, here the buyer's 0811.
        Flow.clickInDialog("YA");
        Flow.type(form.findViewById(R.id.passenger_adult_layout_1), R.id.passenger_adult_input, "Budi Santoso");
        Flow.type(form.findViewById(R.id.passenger_adult_layout_1), R.id.passenger_adult_id_card_input, "3171");
        form.findViewById(R.id.passenger_infant_layout_1).findViewById(R.id.passenger_infant_id_card_input).performClick();
        Flow.clickInDialog("YA");
        Flow.type(form.findViewById(R.id.passenger_adult_layout_2), R.id.passenger_adult_input, "Ani");
        Flow.type(form.findViewById(R.id.passenger_adult_layout_2), R.id.passenger_adult_nohp_input, "0812");
        Flow.type(form.findViewById(R.id.passenger_adult_layout_2), R.id.passenger_adult_id_card_input, "3172");
        Flow.type(form.findViewById(R.id.passenger_infant_layout_1), R.id.passenger_infant_input, "Cici Ayu");
        // Fields come as name, birth date, phone and id card. Each holds four comma-separated
        // slots with the unused ones empty, each field ends in a colon, and a space in a name
        // becomes +.
        assertEquals("Budi+Santoso,Ani,,:19881216,19881216,,:0811,0812,,:3171,3172,,:", fragment.getAdultInfo(form));
        // With no children, every slot of all four fields is empty.
        assertEquals(",,,:,,,:,,,:,,,", fragment.getChildInfo(form));
        // The expected infant birth date is 1095 days before today, passed through the app's two
        // date converters so that its format matches; the id card slot holds the first adult's
        // 3171, copied above.
        String infantBirth = Util.convertToServerReadable(Util.convertToUserReadable(new Date(new Date().getTime() - 1095L * 86400000)));
        assertEquals("Cici+Ayu,,,:" + infantBirth + ",,,:3171,,,", fragment.getBabyInfo(form));

        // A blank field leaves the form incomplete, and nothing is sent.
        Flow.type(form.findViewById(R.id.passenger_adult_layout_2), R.id.passenger_adult_id_card_input, "");
        // Emptying one id card is enough to stop the whole booking.
        form.findViewById(R.id.do_book_button).performClick();
        Flow.dialogWith("Silahkan lengkapi data Anda terlebih dahulu");
        Flow.clickInDialog("OK");

        // Prices left empty fall back: the adult's to the fare stored before, the others to 0.
        new GetFareResponseHandler(booking, booking.getSupportFragmentManager()).onSuccess(200, null, new JSONObject(
                "{err_code:0, numpax_adult:2, numpax_child:1, numpax_infant:1, price_adult:'', price_child:'50000', price_infant:''}"));
        // The fare handler is called directly with a crafted reply, as if the server had answered:
        // 2 adults at 80000 plus 1 child at 50000 give 210000, and the infant, priced 0, adds
        // nothing.
        assertEquals(2 * 80000 + 50000, MemoryStore.get(booking, "request_total_price"));
        assertEquals(0, MemoryStore.get(booking, "request_infant_price"));
    }
}
