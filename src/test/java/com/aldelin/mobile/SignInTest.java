/*
 * Covers signing in from the visitor screen, and the refusals a visitor sees for a wrong PIN, a
 * blank request key or no reachable booking server. It also sends sealed requests straight to the
 * local booking server, intact and altered, and checks that URLExtractor orders server entries by
 * group and then by weight. Static RequestHandler fields changed by a test are put back in finally
 * blocks, because later tests in the same run read them.
 */
package com.aldelin.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.aldelin.mobile.activities.UserActivity;
import com.aldelin.mobile.activities.VisitorActivity;
import com.aldelin.mobile.utils.FmssRequestEncryptor;
import com.aldelin.mobile.utils.MemoryStore;
import com.aldelin.mobile.utils.RequestHandler;
import com.aldelin.mobile.utils.URLExtractor;
import com.aldelin.mobile.utils.Util;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @After
    public void closeScreens() {
        Flow.closeScreens();
    }

    @Test
    public void signInOpensTheOutletsScreen() {
        UserActivity user = Flow.signedIn();
        String drawer = Flow.texts(user.getWindow().getDecorView(), false);
        // (?s) lets .* run across the newlines of the collected drawer texts, so the outlet id and
        // its balance line may sit anywhere among them. The balance is the one the signon answer
        // gives for OUT001.
        assertTrue(drawer, drawer.matches("(?s).*OUT001\nSaldo Rp\\. 5.000.000.*"));
        // The server list came from the config source over TLS, its certificate checked.
        assertTrue(MemoryStore.get(user, "main_url").toString().startsWith("https://"));
        // The stations arrive after the outlets screen opens, so the test waits until "org_des" is
        // in the MemoryStore before reading them.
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

        // A request key of a single space counts as empty and is refused by the input check.
        Flow.signIn(visitor, "OUT001", "123456", " ");
        assertTrue(Flow.dialogWith("Kesalahan Input").contains("REQUEST KEY"));
        // No activity was started and the visitor screen was not finished, so the refused sign-in
        // left the user where they were.
        assertNull(shadowOf(visitor).getNextStartedActivity());
        assertEquals(false, visitor.isFinishing());
        Flow.clickInDialog("OK");

        // When no booking server in the list answers, the progress closes and says so.
        String path = RequestHandler.API_PATH, url = RequestHandler.API_URL;
        // The local server serves nothing at this path, so every server in the list fails.
        RequestHandler.API_PATH = "/gone.php";
        try {
            Flow.signIn(visitor, "OUT001", "123456", "KEY001");
            Flow.dialogWith("Tidak Ada Koneksi");
            assertFalse(Flow.dialogTexts().contains("Memproses permintaan"));
        } finally {
            // Both fields are put back even if an assertion fails, so the tests that follow see
            // the original endpoints.
            RequestHandler.API_PATH = path;
            RequestHandler.API_URL = url;
        }
    }

    /**
     * Sends a GET to the loopback server on the default HTTP port, with the given text as the name
     * of an empty query parameter. The response body is parsed as UTF-8 JSON.
     */
    private static JSONObject ask(String name) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1" + RequestHandler.API_PATH + "?" + name + "=").openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void sealedRequestsOpenOnlyWhenWhole() throws Exception {
        Flow.visitor();
        String request = "signon=OUT001:123456:MOBILE_SMART:-KEY001-:02-00-00-00-00-00";
        // The request is sealed with the Jakarta clock. The next assertion requires the sealed
        // text to be unchanged by URL encoding, so it can go into the query as it is.
        String sealed = FmssRequestEncryptor.encrypt(request, Calendar.getInstance(TimeZone.getTimeZone("Asia/Jakarta")));
        assertEquals(sealed, URLEncoder.encode(sealed, "UTF-8"));
        assertEquals(5000000, ask(sealed).getInt("balance"));
        // A null calendar also gives a request the server accepts.
        assertEquals(5000000, ask(FmssRequestEncryptor.encrypt(request, null)).getInt("balance"));

        char[] tampered = sealed.toCharArray();
        // The 21st character becomes 'B' if it was 'A' and 'A' otherwise, so it always differs
        // from the original.
        tampered[20] = tampered[20] == 'A' ? 'B' : 'A';
        assertEquals("99", ask(new String(tampered)).getString("err_code"));
        // An unsealed string is refused with the same err_code 99 as the altered one.
        assertEquals("99", ask("c2lnbm9uPU9VVDAwMToxMjM0NTY").getString("err_code"));
    }

    @Test
    public void urlsComeByGroupThenByWeight() throws Exception {
        // Entries take the form group*weight*url, and the order within a group is drawn at random.
        // The test therefore repeats. A weight of 1000000 against 1 puts "fast" ahead of "slow" in
        // practically every run, and group 2 always follows group 1.
        for (int run = 0; run < 20; run++) {
            URLExtractor extractor = new URLExtractor(new String[] {"1*1*http,slow,80", "1*1000000*http,fast,80", "2*5*http,backup,80"});
            assertEquals(Arrays.asList("http,fast,80", "http,slow,80", "http,backup,80"), extractor.getUrl());
        }

        // Equal weights come in every order, and a weight of 0 comes last.
        Set<List> orders = CompletableFuture.supplyAsync(() -> {
            Set<List> seen = new HashSet<>();
            // Three equal weights give 3! = 6 possible orders, and 200 runs are expected to show
            // all of them.
            for (int run = 0; run < 200; run++) {
                ArrayList urls = new URLExtractor(new String[] {"1*0*never", "1*1*a", "1*1*b", "1*1*c"}).getUrl();
                // Removing index 3 checks that the weight-0 entry came last, and leaves just the
                // order of a, b and c for the set.
                assertEquals("never", urls.remove(3));
                seen.add(urls);
            }
            return seen;
        }).get(10, TimeUnit.SECONDS);
        assertEquals(6, orders.size());
    }
}
