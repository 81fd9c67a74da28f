/*
 * Checks under Robolectric that GcmRegistrar.registerUser, given the visitor screen and an email,
 * puts a registration id and that email into the "UserDetails" preferences. It then checks that
 * the same id turns up in ReplacementServer.registrations. The screens of each test are closed
 * after it.
 */
package com.aldelin.mobile;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.aldelin.mobile.activities.VisitorActivity;
import com.aldelin.mobile.gcm.GcmRegistrar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class GcmRegistrarTest {
    @After
    public void closeScreens() {
        Flow.closeScreens();
    }

    @Test
    public void registrationIsStoredAndPostedToTheAppServer() {
        VisitorActivity activity = Flow.visitor();
        new GcmRegistrar().registerUser(activity, "outlet@example.org");
        SharedPreferences details = activity.getSharedPreferences("UserDetails", 0);
        // The id is polled for rather than read at once, so the test also passes when registerUser
        // returns before storing it. The id read afterwards is the one the server check looks for.
        Flow.until("the registration", () -> details.getString("registrationID", null) != null);
        String id = details.getString("registrationID", null);
        assertEquals("outlet@example.org", details.getString("emailID", null));
        Flow.until("the app server", () -> ReplacementServer.registrations.contains(id));
    }
}
