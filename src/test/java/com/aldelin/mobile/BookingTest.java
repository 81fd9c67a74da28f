package com.aldelin.mobile;

import static org.junit.Assert.assertTrue;

import com.aldelin.mobile.activities.BookingActivity;
import com.aldelin.mobile.activities.UserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    @Test
    public void searchTakeAFareAndBook() {
        UserActivity user = Flow.signedIn();
        Flow.search(user, "Gambir (GMR)", "Bandung (BD)", "2 Dewasa", "1 Bayi");
        BookingActivity booking = Flow.next(user, BookingActivity.class);
        String list = Flow.texts(booking.getWindow().getDecorView());
        assertTrue(list, list.contains("Gambir (GMR) - Bandung (BD)"));
        assertTrue(list, list.contains("Dewasa : 2 Orang"));
        assertTrue(list, list.contains("Bayi : 1 Orang"));
        Flow.takeClass(booking, "ARGO PARAHYANGAN", "EKSEKUTIF - A");

        Flow.until("the passenger form", () -> booking.findViewById(R.id.header_info3) != null);
        String form = Flow.texts(booking.findViewById(R.id.fragment_container));
        assertTrue(form, form.contains("ARGO PARAHYANGAN - EKSEKUTIF"));
        assertTrue(form, form.matches("(?s).*Harga : Rp\\. 300.000.*"));

        Flow.book(booking, new String[] {"Budi Santoso", "Ani"}, new String[] {"Cici"});
        assertTrue(Flow.dialogWith("Booking Berhasil").contains("Kode Booking : "));
        Flow.clickInDialog("OK");
        Flow.until("the booking result", () -> booking.findViewById(R.id.pay_book_button) != null);
        String result = Flow.texts(booking.findViewById(R.id.fragment_container));
        System.out.println(result);
        assertTrue(result, result.contains("Info Tempat Duduk : EKS1-1A,EKS1-1B"));
        assertTrue(result, result.contains("BUDI SANTOSO\nANI"));
    }
}
