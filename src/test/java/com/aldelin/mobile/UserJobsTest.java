/*
 * Drives the signed-in outlet screen through its jobs. It looks up and pays a booking by its code,
 * refuses unknown and already paid codes, shows the information screens and goes back home, logs
 * out and signs in again, and closes the app. Bookings come from a real booking made through the
 * app, whose code is read from the MemoryStore. In one test that booking is paid directly on the
 * replacement server to provoke a refusal. RequestHandler.API_URL is changed only inside a try
 * block that restores it.
 */
package com.aldelin.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.aldelin.mobile.activities.BookingActivity;
import com.aldelin.mobile.activities.UserActivity;
import com.aldelin.mobile.activities.VisitorActivity;
import com.aldelin.mobile.utils.MemoryStore;
import com.aldelin.mobile.utils.RequestHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {
    @After
    public void closeScreens() {
        Flow.closeScreens();
    }

    /**
     * Types the code into the booking code field of the current fragment and presses the button
     * with the given label. The code form must already be shown.
     */
    private static void enterCode(UserActivity user, String code, String button) {
        Flow.type(user.findViewById(R.id.fragment_container_user), R.id.booking_code_input, code);
        Flow.click(user.findViewById(R.id.fragment_container_user), button);
    }

    /** Books through the app, back on the outlet's screen; the booking's code. */
    private static String bookAndLeave(UserActivity user) {
        // The booking screen is finished so that the outlet's screen is in front again for the
        // code form.
        BookingActivity booking = Flow.booked(user);
        booking.finish();
        return MemoryStore.get(booking, "booking_code").toString();
    }

    @Test
    public void inquireThenPayABookingByItsCode() throws Exception {
        UserActivity user = Flow.signedIn();
        String code = bookAndLeave(user);
        long before = Flow.balance();

        user.findViewById(R.id.payment_code_button).performClick();
        Flow.until("the code form", () -> user.findViewById(R.id.booking_code_input) != null);
        assertEquals("Pembayaran KA Online", user.getSupportActionBar().getTitle());
        // The code is entered in lower case. On the server, Railway.booking upper-cases it before
        // looking it up, so the receipt still shows the code as issued.
        enterCode(user, code.toLowerCase(), "Cek");
        Flow.until("the receipt", () -> user.findViewById(R.id.struck_box).isShown());
        // The receipt HTML is read from the WebView shadow's last loadDataWithBaseURL call, not
        // from rendered text.
        String receipt = shadowOf((WebView) user.findViewById(R.id.inquiry_struck)).getLastLoadDataWithBaseURL().data;
        assertTrue(receipt, receipt.contains("STRUK KODE BOOKING " + code) && receipt.contains("Budi Santoso"));

        Flow.click(user.findViewById(R.id.fragment_container_user), "Bayar");
        Flow.clickInDialog("YA");
        Flow.dialogWith("Pembayaran Berhasil");
        Flow.until("the payment result", () -> Flow.texts(user.findViewById(R.id.fragment_container_user)).contains("Struk : " + code + ".pdf"));
        assertEquals("Hasil Pembayaran", user.getSupportActionBar().getTitle());
        // 307500 is Railway.total for this booking: normal sales plus the 7500 extra fee plus a
        // discount that book never sets, so 0. The booking's fares therefore come to 300000.
        assertEquals(before - 307500, Flow.balance());
    }

    @Test
    public void unknownAndPaidCodesAreRefused() throws Exception {
        UserActivity user = Flow.signedIn();
        String code = bookAndLeave(user);
        // These six fields fit the payment_code_desktop shape: outlet at index 1, PIN at 2 and key
        // at 4, with its dashes stripped. The call pays the booking directly, so the later Bayar
        // in the app meets an already paid booking (refusal 32).
        Flow.server("payment_code_desktop", code + ":OUT001:123456:MOBILE_SMART:-KEY001-:mac");

        Flow.drawerItem(user, "Pembayaran KA Online");
        Flow.until("the code form", () -> user.findViewById(R.id.booking_code_input) != null);
        // NOSUCH is not in the server's bookings, so Railway.booking refuses it with "tidak
        // ditemukan".
        enterCode(user, "NOSUCH", "Cek");
        assertTrue(Flow.dialogWith("Error Inquiry").contains("tidak ditemukan"));
        Flow.clickInDialog("OK");
        enterCode(user, code, "Bayar");
        Flow.clickInDialog("YA");
        assertTrue(Flow.dialogWith("Payment Tidak Berhasil").contains("sudah dibayar"));
        Flow.clickInDialog("OK");

        // An error page in plain text closes the progress and shows the error.
        String api = RequestHandler.API_URL;
        RequestHandler.API_URL = RequestHandler.MP_URL + "/gone.php";
        try {
            enterCode(user, code, "Cek");
            Flow.dialogWith("Kesalahan");
            assertFalse(Flow.dialogTexts().contains("Memproses permintaan"));
        } finally {
            // API_URL is restored in finally, because later tests in the run read this static
            // field.
            RequestHandler.API_URL = api;
        }
    }

    @Test
    public void informationScreensAndBackHome() {
        UserActivity user = Flow.signedIn();
        user.findViewById(R.id.term_and_condition_button).performClick();
        Flow.until("the terms", () -> user.findViewById(R.id.text) != null && user.findViewById(R.id.text).isShown());
        assertEquals("Syarat & Ketentuan", user.getSupportActionBar().getTitle());
        assertTrue(((TextView) user.findViewById(R.id.text)).getText().toString().contains("saldo outlet"));
        // The logo is hidden rather than removed while the terms are shown, and the home check
        // waits for it to show again.
        assertEquals(View.INVISIBLE, user.findViewById(R.id.logo).getVisibility());
        user.onBackPressed();
        Flow.until("home", () -> user.findViewById(R.id.logo).isShown());
        assertTrue(user.getSupportActionBar().getTitle().toString().endsWith(" Mobile"));
        assertTrue(user.findViewById(R.id.search_schedule_button).isShown());

        Flow.drawerItem(user, "Syarat & Ketentuan");
        Flow.until("the terms", () -> user.findViewById(R.id.text) != null && user.findViewById(R.id.text).isShown());
        Flow.drawerItem(user, "Beranda");
        // Going home through the drawer must also remove the terms text view, not only hide it.
        Flow.until("home", () -> user.findViewById(R.id.logo).isShown() && user.findViewById(R.id.text) == null);

        VisitorActivity visitor = Flow.visitor();
        // "Tentang " has a trailing space because the drawer item and the title continue after it;
        // the title is checked with startsWith.
        Flow.drawerItem(visitor, "Tentang ");
        Flow.until("about", () -> visitor.findViewById(R.id.text) != null && visitor.findViewById(R.id.text).isShown());
        assertTrue(visitor.getSupportActionBar().getTitle().toString().startsWith("Tentang "));
        assertTrue(((TextView) visitor.findViewById(R.id.text)).getText().toString().contains("outlet"));
    }

    @Test
    public void logOutThenSignInAgain() {
        UserActivity user = Flow.signedIn();
        Flow.drawerItem(user, "Keluar");
        Flow.clickInDialog("YA");
        // Confirming "Keluar" starts VisitorActivity and finishes the outlet screen. The following
        // sign-in then has to reach UserActivity again.
        VisitorActivity visitor = Flow.next(user, VisitorActivity.class);
        assertTrue(user.isFinishing());
        Flow.signIn(visitor, "OUT001", "123456", "KEY001");
        Flow.next(visitor, UserActivity.class);
    }

    @Test
    public void closeAppFromEitherDrawer() {
        UserActivity user = Flow.signedIn();
        Flow.drawerItem(user, "Tutup Aplikasi");
        Flow.clickInDialog("YA");
        // Closing happens after the dialog is confirmed, so the test waits for isFinishing instead
        // of checking it at once.
        Flow.until("the user screen to close", user::isFinishing);

        VisitorActivity visitor = Flow.visitor();
        Flow.drawerItem(visitor, "Tutup Aplikasi");
        Flow.clickInDialog("YA");
        Flow.until("the visitor screen to close", visitor::isFinishing);
    }
}
