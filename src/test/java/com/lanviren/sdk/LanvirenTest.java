/*
 * Tests three parts of the Lanviren SDK under Robolectric: the device-id fallback after a session
 * starts, the device-id answer when there is no session, and the text form of DummyEvent.
 */
package com.lanviren.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LanvirenTest {

    @Test
    public void sessionFallsBackToTheOldDeviceIdWithoutPlayServices() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = ctx.getSharedPreferences("LanvirenAppPrefs", Context.MODE_PRIVATE);
        Lanviren.startStartSession(ctx, "key", "secret");
        ApSingleton singleton = ApSingleton.getInstance(ctx);
        ApSingleton.SessionInfo first = singleton.info;

        // The lookup finishes on another thread, so this polls every 10 ms for up to 10 s until
        // the session object is replaced and PLAYSTORE is stored.
        long deadline = System.currentTimeMillis() + 10000;
        while ((singleton.info == first || !prefs.contains("PLAYSTORE")) && System.currentTimeMillis() < deadline)
            Thread.sleep(10);

        assertNotSame("the lookup restarts the session", first, singleton.info);
        assertEquals("key", singleton.info.apiKey);
        assertEquals("secret", singleton.info.secret);
        assertFalse(prefs.getBoolean("PLAYSTORE", true));
        assertFalse(singleton.playStoreAvailable);
        assertEquals(null, singleton.AIFA);
        assertEquals("NONE", Lanviren.getKeySpace());
        String deviceId = Lanviren.getDeviceId();
        assertTrue(deviceId.length() > 0);
        assertEquals("kept across starts", deviceId, Lanviren.getDeviceId());
    }

    @Test
    public void withoutSessionTheDeviceIdIsAnsweredAtOnce() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Clearing the shared singleton's session makes the finder take its no-session path.
        ApSingleton.getInstance(ctx).info = null;
        FindDeviceId_AIFA finder = new FindDeviceId_AIFA();
        finder.findDeviceId(ctx, "key", "secret");
        String[] id = new String[1];
        // The question is asked on a daemon thread that is joined for at most 5 s. If getDeviceId
        // blocks, id[0] stays null and the assert fails instead of hanging the run.
        Thread asking = new Thread(() -> id[0] = finder.getDeviceId());
        asking.setDaemon(true);
        asking.start();
        asking.join(5000);
        assertEquals("None", id[0]);
    }

    @Test
    public void dummyEventPrintsOneTabSeparatedLineWithoutEscapedNewlines() {
        // These Java literals hold a backslash followed by n, not a newline. toString drops those
        // pairs, joins the four fields with tabs and ends the line with a real newline.
        DummyEvent event = new DummyEvent(3, "open\\nscreen", 42L, "a=1\\nb=2");
        assertEquals("3\topenscreen\t42\ta=1b=2\n", event.toString());
    }
}
