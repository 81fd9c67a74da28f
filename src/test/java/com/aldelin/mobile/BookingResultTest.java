/*
 * Robolectric tests of what follows a completed booking: moving seats through the seat map, a seat
 * race with another outlet, cancelling, paying twice, and the pick limit of the seat listener.
 * Most start from Flow.booked, which reloads the replacement server and books once. They then
 * check the screen's dialogs and texts against what the server reports through serverSeat or
 * Flow.balance.
 */
package com.aldelin.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.aldelin.mobile.activities.BookingActivity;
import com.aldelin.mobile.activities.VisitorActivity;
import com.aldelin.mobile.listeners.WagonSeatListener;
import com.aldelin.mobile.utils.InternetConnectionDetector;
import com.aldelin.mobile.utils.MemoryStore;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookingResultTest {
    /**
     * Runs after every test, even a failed one, so the activities one test opened are destroyed
     * before the next test builds its own.
     */
    @After
    public void closeScreens() {
        Flow.closeScreens();
    }

    private static CheckBox seat(BookingActivity booking, int row, char letter) {
        TableRow seats = (TableRow) ((TableLayout) booking.findViewById(R.id.wagon_table)).getChildAt(row);
        // The letter maps to cell letter - 'A' + 1, so 'A' is cell 1 and 'C' is cell 3, and cell 0
        // is skipped; each cell is a LinearLayout whose first child is the seat's CheckBox.
        return (CheckBox) ((LinearLayout) seats.getChildAt(letter - 'A' + 1)).getChildAt(0);
    }

    private static String seatInfo(BookingActivity booking) {
        return ((TextView) booking.findViewById(R.id.booking_result_seat_info)).getText().toString();
    }

    /** "0" free or "1" taken, as the server's seat map says. */
    private static String serverSeat(BookingActivity booking, String wagon, int row, String letter) throws Exception {
        JSONArray wagons = Flow.server("get_seat_null", "GMR:BD:7001:" + MemoryStore.get(booking, "request_date_departure_server")
                + ":OUT001:123456:MOBILE_SMART:-KEY001-:mac").getJSONArray("seat_null");
        for (int i = 0; i < wagons.length(); i++) {
            JSONArray w = wagons.getJSONArray(i);
            // A wagon entry's first two values, joined by a hyphen, must equal the wagon argument,
            // such as EKS-2.
            if (!(w.getString(0) + "-" + w.getString(1)).equals(wagon)) continue;
            for (int j = 0; j < w.getJSONArray(2).length(); j++) {
                JSONArray s = w.getJSONArray(2).getJSONArray(j);
                // Within a wagon the row is compared as a number and the letter as text; the
                // status is read from index 3 of the seat entry.
                if (s.getInt(0) == row && s.getString(1).equals(letter)) return s.getString(3);
            }
        }
        throw new AssertionError("no seat " + wagon + " " + row + letter);
    }

    private static void openSeatMap(BookingActivity booking) {
        booking.findViewById(R.id.change_seat_button).performClick();
        // The table must be shown, not only inflated, before its seats can be clicked.
        Flow.until("the seat map", () -> booking.findViewById(R.id.wagon_table) != null && booking.findViewById(R.id.wagon_table).isShown());
    }

    private static void pay(BookingActivity booking) {
        booking.findViewById(R.id.pay_book_button).performClick();
        Flow.dialogWith("Konfirmasi Bayar");
        Flow.clickInDialog("YA");
    }

    @Test
    public void changeSeatsThroughAnotherWagonThenPay() throws Exception {
        BookingActivity booking = Flow.booked();
        openSeatMap(booking);
        // The booked seat EKS-1 1A is shown checked but disabled, while a free seat such as 2A
        // stays clickable.
        assertTrue(seat(booking, 1, 'A').isChecked());
        assertFalse(seat(booking, 1, 'A').isEnabled());
        assertTrue(seat(booking, 2, 'A').isEnabled());

        Flow.click(booking.findViewById(R.id.wagon), "Pilih gerbong lain");
        Flow.clickInDialog("EKS-2");
        Flow.clickInDialog("OKE");
        assertEquals("GERBONG EKS-2", ((TextView) booking.findViewById(R.id.wagon_label)).getText().toString());
        seat(booking, 3, 'C').performClick();
        seat(booking, 3, 'D').performClick();
        // Two picks, matching the two adults, bring up the confirmation.
        Flow.dialogWith("Pilih Kursi");
        Flow.clickInDialog("Ya");
        Flow.dialogWith("Pindah kursi anda berhasil.");
        Flow.clickInDialog("OK");
        Flow.until("the booking result", () -> booking.findViewById(R.id.booking_result_seat_info) != null
                && booking.findViewById(R.id.booking_result_seat_info).isShown());
        assertEquals("Info Tempat Duduk : EKS-2 3C,3D", seatInfo(booking));
        // The server now holds the new seat and has freed the old one, so the move was sent and
        // not only shown.
        assertEquals("1", serverSeat(booking, "EKS-2", 3, "D"));
        assertEquals("0", serverSeat(booking, "EKS-1", 1, "A"));

        // The payment names the seats of the change, which the server checks against the booking.
        pay(booking);
        Flow.dialogWith("BERHASIL");

        // The next booking, in a later run of the screens, shows its own seats, not this change.
        Flow.closeScreens();
        // Flow.booked reloads the server from its data, and MemoryStore keeps values in the cache
        // table across closeScreens. So this checks that the shown seats come from the new booking
        // and not from values the change left behind.
        assertEquals("Info Tempat Duduk : EKS1-1A,EKS1-1B", seatInfo(Flow.booked()));
    }

    @Test
    public void aSeatTakenMeanwhileIsRefused() throws Exception {
        BookingActivity booking = Flow.booked();
        openSeatMap(booking);
        // Another outlet books the next two seats while this one chooses them.
        Object date = MemoryStore.get(booking, "request_date_departure_server");
        // The booking goes straight to the server under another outlet and key, so the seat map
        // already drawn here still lets those seats be clicked.
        Flow.server("new_book", "7001:GMR:BD:" + date + ":" + date + ":A:2:0:0:2"
                + ":Rudi,Sari,,:19881216,19881216,,:081,082,,:1,2,,:,,,:,,,:,,,:,,,:,,,:,,,:,,,:081:OUT002:654321:x:x:0500:x:0810:EKSEKUTIF:150000:0:0:MOBILE_SMART:"
                + com.aldelin.mobile.utils.Account.MID + ":-KEY002-:mac:other@example.org");
        seat(booking, 1, 'C').performClick();
        seat(booking, 1, 'D').performClick();
        Flow.clickInDialog("Ya");
        // The refusal is expected only when the change is sent, with sudah terisi in its message.
        assertTrue(Flow.dialogWith("Gagal Pindah Kursi").contains("sudah terisi"));
        // After the refusal, the stored selection is expected to read EKS-1 1C alone, not both
        // picks.
        assertEquals("EKS-1 1C", MemoryStore.get(booking, "seat_selected_text"));
    }

    @Test
    public void cancelAsksForAReasonThenFreesTheSeats() throws Exception {
        BookingActivity booking = Flow.booked();
        String code = MemoryStore.get(booking, "booking_code").toString();
        booking.findViewById(R.id.cancel_book_button).performClick();
        assertTrue(Flow.dialogWith("Pembatalan Booking").contains("Kode Booking : " + code));
        // This first attempt has the reason field empty and must be refused on the screen.
        Flow.clickInDialog("BATALKAN BOOKING");
        Flow.dialogWith("Mohon isi alasan anda membatalkan booking.");
        Flow.clickInDialog("OK");
        // Seat 1A still taken on the server shows that the attempt without a reason sent nothing.
        assertEquals("1", serverSeat(booking, "EKS-1", 1, "A"));

        ((TextView) Flow.inDialog(R.id.cancel_booking_input)).setText("salah tanggal");
        Flow.clickInDialog("BATALKAN BOOKING");
        Flow.dialogWith("Pembatalan Berhasil");
        assertFalse(booking.isFinishing());
        Flow.until("the booking screen to close", booking::isFinishing);
        assertEquals("0", serverSeat(booking, "EKS-1", 1, "A"));
        try {
            // Paying the cancelled code directly on the server must throw; reaching fail means the
            // server accepted it.
            Flow.server("payment_code_desktop", code + ":OUT001:123456:MOBILE_SMART:-KEY001-:mac");
            fail("a cancelled booking was paid");
        } catch (Exception refused) {
            assertTrue(refused.getMessage(), refused.getMessage().contains("dibatalkan"));
        }
    }

    @Test
    public void payOnceSavesTheReceiptAndDebitsTheBalance() throws Exception {
        BookingActivity booking = Flow.booked();
        String code = MemoryStore.get(booking, "booking_code").toString();
        long before = Flow.balance();
        pay(booking);
        File receipt = new File(Environment.getExternalStorageDirectory(), code + ".pdf");
        // The result dialog must name the receipt file, code.pdf under external storage, and the
        // file must begin with the PDF header.
        assertTrue(Flow.dialogWith("PEMBAYARAN KODE BOOKING " + code + " BERHASIL").contains(receipt.getAbsolutePath()));
        assertTrue(new String(Files.readAllBytes(receipt.toPath()), "ISO-8859-1").startsWith("%PDF"));
        assertEquals(before - 307500, Flow.balance());

        pay(booking);
        assertTrue(Flow.dialogWith("Pembayaran Tidak Berhasil").contains("sudah dibayar"));
        Flow.clickInDialog("OK");
        // The second OK is for a dialog still open once the first closes; the booking screen then
        // finishes.
        Flow.clickInDialog("OK");
        Flow.until("the booking screen to close", booking::isFinishing);
    }

    @Test
    public void seatPicksAddRemoveAndStopAtThePassengerCount() {
        VisitorActivity activity = Flow.visitor();
        // The counts are set directly: three adults and no children cap the picks at three, and
        // the null sets clear earlier picks from both MemoryStore and the cache table.
        MemoryStore.set(activity, "request_adult", 3);
        MemoryStore.set(activity, "request_child", 0);
        MemoryStore.set(activity, "after_select_wagon", false);
        MemoryStore.set(activity, "seat_selected_count", null);
        MemoryStore.set(activity, "seat_selected_text", null);
        CheckBox[] seats = new CheckBox[4];
        for (int i = 0; i < seats.length; i++) {
            seats[i] = new CheckBox(activity);
            // Each box gets a listener bound to one seat of EKS-1, taken in turn from 1A, 11A, 12B
            // and 2B.
            seats[i].setOnCheckedChangeListener(new WagonSeatListener(activity, null, "EKS-1", new String[] {"1A", "11A", "12B", "2B"}[i],
                    new InternetConnectionDetector(activity)));
        }
        seats[0].setChecked(true);
        seats[1].setChecked(true);
        assertEquals("EKS-1 1A,11A", MemoryStore.get(activity, "seat_selected_text"));
        seats[0].setChecked(false);
        // Unchecking removes only that seat and lowers the count to 1, so picks keep their click
        // order.
        assertEquals("EKS-1 11A", MemoryStore.get(activity, "seat_selected_text"));
        assertEquals(1, MemoryStore.get(activity, "seat_selected_count"));

        seats[0].setChecked(true);
        seats[2].setChecked(true);
        // Checking 1A and then 12B makes three picks, 11A,1A,12B, and the confirmation dialog
        // appears.
        Flow.dialogWith("Pilih Kursi");
        seats[3].setChecked(true);
        // A fourth pick past the cap is unchecked again and leaves the text and the count as they
        // were.
        assertFalse(seats[3].isChecked());
        assertEquals(3, MemoryStore.get(activity, "seat_selected_count"));
        assertEquals("EKS-1 11A,1A,12B", MemoryStore.get(activity, "seat_selected_text"));
    }
}
