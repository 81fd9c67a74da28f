package com.aldelin.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.aldelin.mobile.activities.UserActivity;
import com.aldelin.mobile.activities.VisitorActivity;
import com.aldelin.mobile.utils.MemoryStore;
import com.aldelin.mobile.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void signInOpensTheOutletsScreen() {
        UserActivity user = Flow.signedIn();
        String drawer = Flow.texts(user.getWindow().getDecorView(), false);
        assertTrue(drawer, drawer.matches("(?s).*OUT001\nSaldo Rp\\. 5.000.000.*"));
        Flow.until("stations", () -> MemoryStore.get(user, "org_des") != null);
        assertTrue(Util.getStations(user).contains("Gambir (GMR)"));
    }

    @Test
    public void wrongPinAndEmptyFieldsStayOnTheVisitorScreen() {
        VisitorActivity visitor = Flow.visitor();
        Flow.signIn(visitor, "OUT001", "000000", "KEY001");
        String dialog = Flow.dialogWith("Gagal Login");
        assertTrue(dialog, dialog.contains("PIN"));
        Flow.clickInDialog("OK");

        Flow.signIn(visitor, "OUT001", "123456", " ");
        assertTrue(Flow.dialogWith("Kesalahan Input").contains("REQUEST KEY"));
        assertNull(shadowOf(visitor).getNextStartedActivity());
        assertEquals(false, visitor.isFinishing());
    }
}
