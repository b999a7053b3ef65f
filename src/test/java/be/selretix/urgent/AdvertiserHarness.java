package be.selretix.urgent;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import be.selretix.urgent.activities.MainActivity;
import be.selretix.urgent.activities.SplashActivity;
import be.selretix.urgent.utils.ConfigManager;
import be.selretix.urgent.utils.LanguageManager;
import be.selretix.urgent.widget.wheel.WheelView;
import be.selretix.urgent.widget.wheel.adapters.WheelViewAdapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The advertiser's side, in French on a tall phone in Brussels: login from the main menu, the
 * blocks' rows, the dialogs on top and their wheels, and the stub server's blocks changed behind
 * the app's back.
 */
@Config(qualifiers = "h1200dp")
public abstract class AdvertiserHarness extends AppHarness {

    protected static final String PHONE = "02 512 34 56", CODE = "4821";

    /** A phone in Brussels, from before the stub server makes its blocks (a rule wraps the @Befores). */
    @Rule
    public final ExternalResource brussels = new ExternalResource() {
        private TimeZone zone;

        @Override
        protected void before() {
            zone = TimeZone.getDefault();
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Brussels"));
        }

        @Override
        protected void after() {
            TimeZone.setDefault(zone);
        }
    };

    /** The app on the advertiser login screen, opened from the main menu's link. */
    protected MainActivity openLogin() {
        MainActivity main = startApp(LanguageManager.Language.FRENCH);
        main.findViewById(R.id.text).performClick();
        idle();
        return main;
    }

    protected static void login(MainActivity main, String phone, String code) {
        ((EditText) main.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) main.findViewById(R.id.edit_code)).setText(code);
        main.findViewById(R.id.button_login).performClick();
        idle();
    }

    /** Follows MainActivity's restart through the splash to the new main screen. */
    protected MainActivity followRestart() {
        Intent[] splash = new Intent[1];
        waitFor("the restart", () -> (splash[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(SplashActivity.class.getName(), splash[0].getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, splash[0]).setup();
        return followToMain();
    }

    /** Logged in as the stub server's advertiser: today's block around now, tomorrow's 08:00-18:00. */
    protected MainActivity advertiser() {
        MainActivity main = openLogin();
        login(main, PHONE, CODE);
        MainActivity adv = followRestart();
        waitFor("the blocks", () -> titles(adv).size() == 2);
        return adv;
    }

    /** Sends the stub server a blocks request as the app's advertiser, e.g. "DELETE", "/2". */
    protected void api(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "advertiser/blocks" + path
                + (path.contains("?") ? "&" : "?") + "uid=" + ConfigManager.getUniqueId()).openConnection();
        c.setRequestMethod(method);
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** The API's from/till parameters for a block, at the given hour and minute days from today. */
    protected static String block(int days, int h1, int m1, int h2, int m2) {
        return "?from=" + stamp(at(days, h1, m1)) + "&till=" + stamp(at(days, h2, m2));
    }

    protected static long at(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis();
    }

    protected static String stamp(long time) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(time);
    }

    /** Reloads the blocks as the end of a pause does. */
    protected void reload() {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ACTION_PAUSE_ENDED"));
        idle();
    }

    protected static <T> void waitForEquals(T want, Callable<T> actual) throws Exception {
        try {
            waitFor(String.valueOf(want), () -> want.equals(actual.call()));
        } catch (AssertionError e) {
            assertEquals(want, actual.call());
            throw e;
        }
    }

    protected static View row(MainActivity adv, int i) {
        return ((ListView) adv.findViewById(android.R.id.list)).getChildAt(i);
    }

    /** The texts of the list's row i, empty while there is no such row. */
    protected static List<String> rowTexts(MainActivity adv, int i) {
        return row(adv, i) != null ? textsIn(row(adv, i)) : new ArrayList<String>();
    }

    /** Each row's title: the day, or the placeholder of a missing day. */
    protected static List<String> titles(MainActivity adv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; row(adv, i) != null; i++)
            out.add(((TextView) row(adv, i).findViewById(R.id.title)).getText().toString());
        return out;
    }

    /** The dialog on top. */
    protected static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    /** Clicks the view of the given id in the dialog on top. */
    protected static void press(int id) {
        dialog().findViewById(id).performClick();
        idle();
    }

    protected static List<String> dialogTexts() {
        return textsIn(dialog().getWindow().getDecorView());
    }

    /** The time pickers' wheels (R.id.hours, R.id.mins), or the pause dialog's wheel (0). */
    protected static WheelView wheel(int id) {
        return (WheelView) (id != 0 ? dialog().findViewById(id)
                : ((ViewGroup) dialog().findViewById(R.id.container)).getChildAt(0));
    }

    /** The wheel's items, as its adapter draws them. */
    protected static List<String> items(WheelView wheel) throws Exception {
        Field f = WheelView.class.getDeclaredField("mAdapter");
        f.setAccessible(true);
        WheelViewAdapter adapter = (WheelViewAdapter) f.get(wheel);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemsCount(); i++)
            out.add(((TextView) adapter.getItem(i, null, null)).getText().toString());
        return out;
    }

    protected static String current(WheelView wheel) throws Exception {
        return items(wheel).get(wheel.getCurrentItem());
    }

    /** Taps the item rows below (negative: above) the middle one. */
    protected static void tap(WheelView wheel, int rows) {
        float y = wheel.getHeight() / 2f + rows * wheel.getHeight() / 5f;
        touch(wheel, MotionEvent.ACTION_DOWN, y);
        touch(wheel, MotionEvent.ACTION_UP, y);
    }

    /** Drags the wheel until the item at index is in the middle. */
    protected static void turnTo(WheelView wheel, int index) {
        float y = wheel.getHeight() / 2f, to = y - (index - wheel.getCurrentItem()) * wheel.getHeight() / 5f;
        touch(wheel, MotionEvent.ACTION_DOWN, y);
        touch(wheel, MotionEvent.ACTION_MOVE, to);
        touch(wheel, MotionEvent.ACTION_UP, to);
    }

    /** Opens a time picker from the block dialog's row, turns it to the hour's index and the minute, saves. */
    protected static void pick(int row, int hourIndex, int minute) {
        press(row);
        turnTo(wheel(R.id.hours), hourIndex);
        turnTo(wheel(R.id.mins), minute / 5);
        press(R.id.button2);
    }

    private static void touch(View view, int action, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /** Clicks the shown view with this text under root. */
    protected static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("No \"" + text + "\" to click");
        v.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
