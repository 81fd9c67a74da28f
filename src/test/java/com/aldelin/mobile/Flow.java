/*
 * Drives the app's screens through Robolectric against replacement servers that start once, when
 * the class loads. Every sign-in path goes through visitor, which reloads the booking server from
 * the data under the stubs.dir property, so those tests start from the same server state. The
 * activities it builds are kept in one static list, which recreate searches and closeScreens
 * empties. Most helpers wait through until, and dialogs are found by the texts of whatever is
 * shown, newest dialog first.
 */
package com.aldelin.mobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.mobile.activities.BookingActivity;
import com.aldelin.mobile.activities.UserActivity;
import com.aldelin.mobile.activities.VisitorActivity;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Railway;
import stubserver.ReplacementServer;

/** Drives the app as a user would, against the replacement servers in stubs/. */
public class Flow {
    static {
        // A failure here fails class initialization, so every test that uses Flow fails rather
        // than running without servers.
        try {
            ReplacementServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idles the main looper for 20 ms of its own clock, then sleeps 20 ms of real time so
            // that work on other threads, such as server replies, can arrive; the 20000 ms limit
            // counts real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + "; dialog: " + dialogTexts());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Every shown text under the view, one a line. */
    public static String texts(View view) {
        return texts(view, true);
    }

    /** Every text under the view, shown or not (such as a closed drawer's), one a line. */
    public static String texts(View view, boolean shownOnly) {
        StringBuilder out = new StringBuilder();
        // Buttons extend TextView, so their labels count as texts too; each text ends in a
        // newline, which takeClass relies on to match a whole first line.
        if (view instanceof TextView && (view.isShown() || !shownOnly)) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i), shownOnly));
        return out.toString();
    }

    /** The dialogs on screen, the latest first. */
    private static List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        // Inserting each dialog at index 0 reverses the order in which they were shown, and closed
        // ones are dropped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) shown.add(0, dialog);
        return shown;
    }

    public static String dialogTexts() {
        StringBuilder out = new StringBuilder();
        for (Dialog dialog : dialogs()) out.append(texts(dialog.getWindow().getDecorView()));
        return out.toString();
    }

    /** Waits for a shown dialog with this text, and gives the text of all that are shown. */
    public static String dialogWith(String text) {
        until("a dialog with " + text, () -> dialogTexts().contains(text));
        return dialogTexts();
    }

    /** Clicks the view that reads text in the latest dialog that has one. */
    public static void clickInDialog(String text) {
        // Waiting first gives the dialog time to appear; the match is exact and counts only shown
        // views, and the newest matching dialog wins even when an older one reads the same.
        dialogWith(text);
        for (Dialog dialog : dialogs())
            if (find(dialog.getWindow().getDecorView(), text) != null) {
                click(dialog.getWindow().getDecorView(), text);
                return;
            }
        fail("no dialog reads " + text + ": " + dialogTexts());
    }

    /** The view with this id in the latest dialog that has one. */
    public static View inDialog(int id) {
        for (Dialog dialog : dialogs())
            if (dialog.findViewById(id) != null) return dialog.findViewById(id);
        throw new AssertionError("no dialog has view " + id);
    }

    /** Asks the replacement booking server directly, as the outlet OUT001. */
    public static JSONObject server(String op, String fields) throws Exception {
        // Calls the railway object held by ReplacementServer directly, without going through the
        // app.
        return ReplacementServer.railway.answer(op, fields);
    }

    public static long balance() throws Exception {
        // Signs on as OUT001 and reads the balance field of the answer.
        return server("signon", "OUT001:123456:MOBILE_SMART:-KEY001-:mac").getLong("balance");
    }

    public static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view reads " + text, view);
        // Fails when no shown view reads text exactly; after the click the looper runs once so its
        // effects can start.
        view.performClick();
        until("the click's effects", () -> true);
    }

    /** Taps the drawer item whose name starts with name. */
    public static void drawerItem(Activity activity, String name) {
        ListView items = drawer(activity.getWindow().getDecorView(), name);
        // The match is a prefix over all views, shown or not, since a closed drawer's items are
        // hidden.
        View view = find(items, name, false);
        while (view.getParent() != items) view = (View) view.getParent();
        // By now view is the list's direct child row, the only level that getPositionForView can
        // place.
        int position = items.getPositionForView(view);
        items.performItemClick(view, position, items.getItemIdAtPosition(position));
        until("the drawer's effects", () -> true);
    }

    private static ListView drawer(View view, String name) {
        // Searching depth first, the first ListView that holds a matching text wins.
        if (view instanceof ListView && find(view, name, false) != null) return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = drawer(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        return null;
    }

    private static View find(View view, String text) {
        return find(view, text, true);
    }

    private static View find(View view, String text, boolean shownOnly) {
        // shownOnly switches two things together: true needs a shown view and an exact match,
        // while false takes any view whose text starts with text.
        if (view instanceof TextView && (view.isShown() || !shownOnly) && (shownOnly ? ((TextView) view).getText().toString().equals(text)
                : ((TextView) view).getText().toString().startsWith(text))) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, shownOnly);
                if (found != null) return found;
            }
        return null;
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The activity that from starts next, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // A one-slot array lets the lambda hand out the intent it read.
        Intent[] intent = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started
        // activity is seen once.
        until(type.getSimpleName(), () -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!intent[0].getComponent().getClassName().equals(type.getName())) fail("started " + intent[0]);
        // The activity is built from the intent it was started with, so its extras arrive as they
        // would in the app.
        return open(Robolectric.buildActivity(type, intent[0]));
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private static <T extends Activity> T open(ActivityController<T> controller) {
        opened.add(controller);
        // setup runs create, start, postCreate, resume and visible, so the returned activity is on
        // screen.
        return controller.setup().get();
    }

    /** The activity built again from its saved state, as after a turn of the screen. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        for (ActivityController<?> controller : opened)
            if (controller.get() == activity) return (T) controller.recreate().get();
        throw new AssertionError("not opened here");
    }

    /** Destroys the screens a test opened, as the end of a process would; run after each test. */
    public static void closeScreens() {
        // Pauses, stops and destroys each one in turn; the list is then cleared so that a later
        // test does not touch these controllers.
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
        opened.clear();
    }

    /** A new visitor screen, with the booking server started again from its data. */
    public static VisitorActivity visitor() {
        try {
            // A fresh Railway read from the data folder under stubs.dir drops whatever earlier
            // tests changed on the server.
            ReplacementServer.railway = new Railway(Paths.get(System.getProperty("stubs.dir"), "data"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return open(Robolectric.buildActivity(VisitorActivity.class));
    }

    /** Signs in from the visitor screen with the form filled in. */
    public static void signIn(VisitorActivity visitor, String outlet, String pin, String key) {
        type(visitor.getWindow().getDecorView(), R.id.id_outlet_input, outlet);
        type(visitor.getWindow().getDecorView(), R.id.pin_input, pin);
        type(visitor.getWindow().getDecorView(), R.id.request_key_input, key);
        // Clicking only starts the sign-in; callers wait for the next screen, as signedIn does
        // through next.
        visitor.findViewById(R.id.sign_in_button).performClick();
    }

    /** Fills the schedule search of a signed-in outlet and searches. */
    public static void search(UserActivity user, String from, String to, String adults, String babies) {
        user.findViewById(R.id.search_schedule_button).performClick();
        until("the schedule form", () -> user.findViewById(R.id.departureStation) != null);
        // Stations are typed into the text fields, not chosen from the suggestion list.
        type(user.findViewById(R.id.fragment_container_user), R.id.departureStation, from);
        type(user.findViewById(R.id.fragment_container_user), R.id.destinationStation, to);
        user.findViewById(R.id.adultCount).performClick();
        // Each count is picked by clicking its exact label, such as 2 Dewasa, in the dialog that
        // the count field opens.
        dialogWith(adults);
        clickInDialog(adults);
        user.findViewById(R.id.babyCount).performClick();
        dialogWith(babies);
        clickInDialog(babies);
        View form = user.findViewById(R.id.fragment_container_user);
        // The button is looked up inside the form's container, because the same id also names the
        // user screen's button that opened the form, and findViewById on the activity could return
        // that one.
        form.findViewById(R.id.search_schedule_button).performClick();
    }

    /** Taps the class row that reads classTitle under the train that reads trainTitle. */
    public static void takeClass(BookingActivity booking, String trainTitle, String classTitle) {
        // Waits on the class text rather than on the list view, so the rows are drawn before they
        // are walked.
        until("the schedule list", () -> texts(booking.getWindow().getDecorView()).contains(classTitle));
        ListView trains = (ListView) booking.findViewById(R.id.activity_booking_schedule_list_view);
        // Only rows the ListView has laid out are walked, since getChildCount counts the views on
        // screen.
        for (int i = 0; i < trains.getChildCount(); i++) {
            View row = trains.getChildAt(i);
            if (!((TextView) row.findViewById(R.id.train_name)).getText().toString().startsWith(trainTitle)) continue;
            ListView classes = (ListView) row.findViewById(R.id.list_schedule_items_view);
            // Matching classTitle plus a newline needs the whole first text to equal the title, so
            // a row whose title merely begins with it does not match.
            for (int j = 0; j < classes.getChildCount(); j++)
                if (texts(classes.getChildAt(j)).startsWith(classTitle + "\n")) {
                    classes.performItemClick(classes.getChildAt(j), j, classes.getItemIdAtPosition(j));
                    return;
                }
        }
        fail("no class " + classTitle + " on " + trainTitle);
    }

    /** Fills the passenger form with these adults and infants, and books. */
    public static void book(BookingActivity booking, String[] adults, String[] infants) {
        until("the passenger form", () -> booking.findViewById(R.id.do_book_button) != null);
        View form = booking.findViewById(R.id.fragment_container);
        // Adults get phone 08 plus their index and id card 3170 plus it, so 080 and 31700 for the
        // first; infants get id card 3171 plus theirs, 31710 for the first.
        type(form, R.id.booking_buyer_phone_input, "081234567");
        type(form, R.id.booking_buyer_email_input, "buyer@example.org");
        // Four layout ids mean at most four passengers of each kind.
        int[] adultIds = {R.id.passenger_adult_layout_1, R.id.passenger_adult_layout_2, R.id.passenger_adult_layout_3, R.id.passenger_adult_layout_4};
        for (int i = 0; i < adults.length; i++) {
            View adult = form.findViewById(adultIds[i]);
            type(adult, R.id.passenger_adult_input, adults[i]);
            type(adult, R.id.passenger_adult_nohp_input, "08" + i);
            type(adult, R.id.passenger_adult_id_card_input, "3170" + i);
        }
        int[] infantIds = {R.id.passenger_infant_layout_1, R.id.passenger_infant_layout_2, R.id.passenger_infant_layout_3, R.id.passenger_infant_layout_4};
        for (int i = 0; i < infants.length; i++) {
            View infant = form.findViewById(infantIds[i]);
            type(infant, R.id.passenger_infant_input, infants[i]);
            type(infant, R.id.passenger_infant_id_card_input, "3171" + i);
        }
        form.findViewById(R.id.do_book_button).performClick();
    }

    /** Signs in, searches Gambir to Bandung for two adults and an infant, and books class A. */
    public static BookingActivity booked() {
        return booked(signedIn());
    }

    public static BookingActivity booked(UserActivity user) {
        search(user, "Gambir (GMR)", "Bandung (BD)", "2 Dewasa", "1 Bayi");
        BookingActivity booking = next(user, BookingActivity.class);
        takeClass(booking, "ARGO PARAHYANGAN", "EKSEKUTIF - A");
        book(booking, new String[] {"Budi Santoso", "Ani"}, new String[] {"Cici"});
        // The booking must be accepted and its success dialog closed before the result screen is
        // awaited.
        dialogWith("Booking Berhasil");
        clickInDialog("OK");
        until("the booking result", () -> booking.findViewById(R.id.pay_book_button) != null);
        return booking;
    }

    public static UserActivity signedIn() {
        VisitorActivity visitor = visitor();
        signIn(visitor, "out001", "123456", "KEY001");
        // Signs in as out001 and returns the UserActivity that the visitor screen starts.
        return next(visitor, UserActivity.class);
    }
}
