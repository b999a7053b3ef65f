package be.selretix.urgent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import android.location.Geocoder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import be.selretix.urgent.activities.MainActivity;
import be.selretix.urgent.activities.SplashActivity;
import be.selretix.urgent.io.requestmanager.EmergencyRequestManager;
import be.selretix.urgent.stubserver.ApiStubServer;
import be.selretix.urgent.utils.EmergencyLocationProvider;
import be.selretix.urgent.utils.LanguageManager;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up for the jobs' tests: the stub API server, a phone in Brussels with GPS on, and the
 * app started from its launcher activity as a user would.
 */
public abstract class AppHarness {

    protected static final double LATITUDE = 50.8467;
    protected static final double LONGITUDE = 4.3525;

    protected ApiStubServer server;
    protected Context app;
    /** The last main screen followToMain opened, to take it to the background and back. */
    protected ActivityController<MainActivity> mainScreen;

    @Before
    public void startServer() throws Exception {
        server = ApiStubServer.start();
        System.setProperty("urgent.api.base", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        syncClock();
        // Singletons outlive Robolectric's per-test application: drop them so they take this one.
        clearStatic(EmergencyRequestManager.class, "sInstance");
        clearStatic(EmergencyLocationProvider.class, "sInstance");
        // An animation left running by the last test (its frames dropped with the looper) stalls new ones.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        setGps(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The phone's geocoder (robolectric.properties names it): every position lies in Brussels. */
    @Implements(Geocoder.class)
    public static class BrusselsGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setLocality("Brussel");
            return Collections.singletonList(address);
        }
    }

    private static void clearStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected void setGps(boolean enabled) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    /** Delivers a GPS fix to whoever asked for one. */
    protected void sendPosition() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LATITUDE);
        location.setLongitude(LONGITUDE);
        location.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
        idle();
    }

    /** Runs the main looper until the condition holds; real threads (requests, loaders) get time. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < deadline) {
                idle();
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("Timed out waiting for " + what);
    }

    /** Robolectric's framework clock (Time, DateUtils.isToday, alarms) starts in 1970 and stands still; the data is real. */
    protected static void syncClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** Leaves the main screen for a second, its requests meanwhile answered, and comes back. */
    protected void awayAndBack() throws InterruptedException {
        mainScreen.pause().stop();
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(20);
        }
        mainScreen.start().resume();
        idle();
    }

    protected static void idle() {
        syncClock();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher activity, as Android starts it. */
    protected ActivityController<SplashActivity> launchSplash() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup();
    }

    /** Waits for the splash to start MainActivity and opens it with that intent. */
    protected MainActivity followToMain() {
        final Intent[] started = new Intent[1];
        waitFor("MainActivity to start", () -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && MainActivity.class.getName().equals(intent.getComponent().getClassName()))
                started[0] = intent;
            return started[0] != null;
        });
        mainScreen = Robolectric.buildActivity(MainActivity.class, started[0]).setup();
        MainActivity main = mainScreen.get();
        idle();
        return main;
    }

    /** The app in the given language, started from its launcher up to the main menu. */
    protected MainActivity startApp(LanguageManager.Language language) {
        LanguageManager.changeAppLanguage(app, language);
        launchSplash();
        sendPosition();
        return followToMain();
    }

    /** The texts of the shown views, in screen order. */
    protected static List<String> texts(Activity activity) {
        return textsIn(activity.getWindow().getDecorView());
    }

    protected static List<String> textsIn(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    protected static void assertShows(Activity activity, String text) {
        List<String> shown = texts(activity);
        for (String s : shown)
            if (s.contains(text)) return;
        assertTrue("\"" + text + "\" not in " + shown, false);
    }
}
