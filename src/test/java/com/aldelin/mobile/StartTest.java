/*
 * Checks that the splash screen starts VisitorActivity and that the visitor screen can be built
 * from the intent it sent. It also checks how MemoryStore values relate to the Cache table. A
 * value set through MemoryStore is saved there as text, and a value found only in the Cache comes
 * back as text or as the DataType asked for. Setting null clears the value from both.
 */
package com.aldelin.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.aldelin.mobile.activities.SplashActivity;
import com.aldelin.mobile.activities.VisitorActivity;
import com.aldelin.mobile.dbtables.Cache;
import com.aldelin.mobile.utils.DataType;
import com.aldelin.mobile.utils.MemoryStore;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashHandsOverToVisitorScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Polls for up to 50 × 100 ms = 5 s for the splash screen to start its next activity,
        // because the splash does not do so at once.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(VisitorActivity.class.getName(), next.getComponent().getClassName());
        // Setting up VisitorActivity from the captured intent checks that the intent the splash
        // sent is enough to open it.
        Robolectric.buildActivity(VisitorActivity.class, next).setup();
    }

    @Test
    public void memoryStoreKeepsValuesAndTheirSavedText() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MemoryStore.set(context, "count", 2);
        assertEquals(2, MemoryStore.get(context, "count"));
        // Setting 2 in the MemoryStore also writes the text "2" to the Cache.
        assertEquals("2", new Cache(context).get("count"));

        // What an earlier process saved comes back as text, or as the type asked for.
        new Cache(context).save("saved_count", "3");
        new Cache(context).save("saved_list", "[[\"GMR\",\"Gambir\"]]");
        new Cache(context).save("saved_object", "{\"mid\":\"x1\"}");
        assertEquals("3", MemoryStore.get(context, "saved_count"));
        // With false as the third argument, a key known only from the Cache gives null instead of
        // the saved text.
        assertNull(MemoryStore.get(context, "saved_count", false));
        assertEquals(3, MemoryStore.get(context, "saved_count", true, DataType.INT));
        assertEquals("Gambir", ((JSONArray) MemoryStore.get(context, "saved_list", true, DataType.JSON_ARRAY)).getJSONArray(0).get(1));
        assertEquals("x1", ((JSONObject) MemoryStore.get(context, "saved_object", true, DataType.JSON_OBJECT)).get("mid"));

        // Setting null removes the key from memory and from the Cache alike.
        MemoryStore.set(context, "count", null);
        assertNull(MemoryStore.get(context, "count"));
        assertNull(new Cache(context).get("count"));
    }
}
