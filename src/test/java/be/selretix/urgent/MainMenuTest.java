/*
 * Tests the main menu screen: its sections, its options submenu, the disclaimer page and the
 * switch between user and advertiser modes. The options menu is built by hand the way the window
 * builds it, and its entries are selected through onMenuItemSelected, so menu taps work without a
 * real action bar. The offline test removes the active network through the shadow connectivity
 * service and broadcasts the change. The mode test first registers this phone with the stub server
 * over HTTP, then follows each splash restart to the matching main fragment.
 */
package be.selretix.urgent;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import be.selretix.urgent.activities.MainActivity;
import be.selretix.urgent.activities.SplashActivity;
import be.selretix.urgent.fragments.AdvertiserLoginFragment;
import be.selretix.urgent.fragments.MainAdvertiserFragment;
import be.selretix.urgent.fragments.MainUserFragment;
import be.selretix.urgent.utils.ConfigManager;
import be.selretix.urgent.utils.LanguageManager;
import be.selretix.urgent.utils.LanguageManager.Language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main menu, its options menu, the disclaimer, the mode switch. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends AppHarness {

    /** The options submenu (item 1) as the window builds it for the user. */
    private static SubMenu options(MainActivity main) {
        // Creating and then preparing the menu, as the window does, applies any entries the
        // activity hides or greys in its prepare step.
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        main.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        // Item 1 carries the submenu whose entries the tests read and tap.
        return menu.findItem(1).getSubMenu();
    }

    private static List<String> titles(SubMenu menu) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) out.add(menu.getItem(i).getTitle().toString());
        return out;
    }

    /** Taps the submenu entry with that text. */
    private static void tap(MainActivity main, String title) {
        SubMenu menu = options(main);
        // The title must be listed: indexOf gives -1 for a missing one, and getItem then fails.
        MenuItem item = menu.getItem(titles(menu).indexOf(title));
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        idle();
    }

    private static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void menuShowsSectionsOptionsAndLoginLink() {
        MainActivity main = startApp(Language.FRENCH);
        List<String> shown = texts(main);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Maison", "Médical", "Numéros d'urgence")));
        // The expected titles come from the app's own string resources rather than literal text.
        assertEquals(Arrays.asList(main.getString(R.string.lbl_menu_adv_login), main.getString(R.string.lbl_menu_disclaimer)),
                titles(options(main)));

        // R.id.text is the login link under the menu; tapping it leads to the advertiser login.
        main.findViewById(R.id.text).performClick();
        idle();
        assertTrue(screen(main) instanceof AdvertiserLoginFragment);
    }

    @Test
    public void offlineOnlyNumberSectionsAndNoLogin() {
        MainActivity main = startApp(Language.DUTCH);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Clearing the network alone changes nothing on screen; the broadcast lets the app react
        // as it would to a real connectivity change.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("only number sections", () -> !texts(main).contains("Thuis"));
        assertShows(main, "Noodnummers");
        assertEquals(View.GONE, main.findViewById(R.id.text).getVisibility());

        // The entry stays in the submenu, but after the tap the user screen must still be the one
        // shown.
        tap(main, "Aanmelden adverteerder"); // still listed, greyed, and does nothing
        assertTrue(screen(main) instanceof MainUserFragment);
    }

    @Test
    public void disclaimerShowsLegalNotesInAppLanguage() throws Exception {
        MainActivity main = startApp(Language.DUTCH);
        tap(main, "Juridische informatie");
        // The fragment's view is a frame that wraps the WebView, so the page view is its child 0.
        WebView web = (WebView) ((ViewGroup) screen(main).getView()).getChildAt(0); // in the support library's frame
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/legalnotes/nl_info.html", url);
        // The "\A" delimiter matches only at the start of input, so next() returns the whole asset
        // file.
        String page = new Scanner(main.getAssets().open("legalnotes/nl_info.html"), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page.contains("<html lang=\"nl\">"));
    }

    @Test
    public void userScreenMenuSwitchesToAdvertiserThroughSplash() throws Exception {
        // This phone registered as an advertiser (the login job), and on the user screen, as the
        // advertiser screen's switch restarts it.
        HttpURLConnection register = (HttpURLConnection) new URL(server.baseUrl()
                + "advertiser/register?phoneNumber=025123456&code=4821&uid=" + ConfigManager.getUniqueId()).openConnection();
        // A POST to the stub server's register endpoint with this phone's unique id registers it
        // as an advertiser; 200 confirms the registration took.
        register.setRequestMethod("POST");
        assertEquals(200, register.getResponseCode());
        LanguageManager.changeAppLanguage(app, Language.DUTCH);
        // Launching the splash with keyRestartIsUser true gives the user screen even for a
        // registered advertiser, with the login link hidden.
        Intent toUser = new Intent(app, SplashActivity.class).putExtra("keyRestartIsUser", true);
        Robolectric.buildActivity(SplashActivity.class, toUser).setup();
        MainActivity main = followToMain();
        assertTrue(screen(main) instanceof MainUserFragment);
        assertEquals(View.GONE, main.findViewById(R.id.text).getVisibility());

        // The advertiser-home entry finishes the main activity and starts the splash again.
        tap(main, main.getString(R.string.lbl_menu_adv_home));
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Because the default passed here is true, the check passes only if the restart intent
        // explicitly sets the flag to false.
        assertFalse(restart.getBooleanExtra("keyRestartIsUser", true));
        // Running that restart intent through a new splash must land on the advertiser screen.
        Robolectric.buildActivity(SplashActivity.class, restart).setup();
        assertTrue(screen(followToMain()) instanceof MainAdvertiserFragment);
    }
}
