/*
 * Tests the splash activity's first start and its branches: the language dialog, the location-off
 * dialog, the offline dialog, and the content provider filled from the stub server's
 * configuration. Each test launches the splash, answers whichever dialog it shows by pressing a
 * button in that dialog's view, then follows the started activity on to the main screen. A second
 * launch within the same test checks that the language and location questions are not asked again.
 * The provider tests query the stored sections, themes and headings through the contract URIs and
 * compare rows whose columns are joined by "|".
 */
package be.selretix.urgent;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import be.selretix.urgent.activities.MainActivity;
import be.selretix.urgent.activities.SplashActivity;
import be.selretix.urgent.dialogs.LanguageDialog;
import be.selretix.urgent.dialogs.NoGpsDialog;
import be.selretix.urgent.dialogs.NoInternetDialog;
import be.selretix.urgent.io.handlers.ConfigurationHandler;
import be.selretix.urgent.io.model.Configuration;
import be.selretix.urgent.provider.EmergencyContract.Sections;
import be.selretix.urgent.provider.EmergencyContract.Themes;
import be.selretix.urgent.utils.LanguageManager.Language;
import be.selretix.urgent.utils.LocationUtils;

import static be.selretix.urgent.utils.LanguageManager.changeAppLanguage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash's first start, its dialogs and branches, and the stored configuration. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHarness {

    /** The dialog of that class the activity shows, or null. */
    private static <T> T dialog(FragmentActivity activity, Class<T> cls) {
        // Runs pending work first, so a dialog added during start is committed before the fragment
        // list is read.
        idle();
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        // A null fragment list is treated as empty, so the method then returns null instead of
        // failing.
        for (Fragment f : shown == null ? new ArrayList<Fragment>() : shown)
            if (cls.isInstance(f)) return cls.cast(f);
        return null;
    }

    @Test
    public void firstStartAsksLanguageLoadsConfigurationAndLaterStartDoesNot() {
        SplashActivity splash = launchSplash().get();
        sendPosition();
        dialog(splash, LanguageDialog.class).getView().findViewById(R.id.button_dutch).performClick();
        MainActivity main = followToMain();
        // The position and its locality are looked up and kept.
        assertEquals(LATITUDE, LocationUtils.getLastCoordinates().latitude, 1e-6);
        // The locality is polled for rather than asserted at once.
        waitFor("the locality", () -> "Brussel".equals(LocationUtils.getLocality()));
        // Sections from the server in Dutch, the app's own texts in Dutch.
        assertShows(main, "Thuis");
        assertShows(main, "Noodnummers");
        assertShows(main, "Aanmelden adverteerder");

        // On a second launch the language is already stored, so no language dialog appears and the
        // splash goes straight on.
        assertNull(dialog(launchSplash().get(), LanguageDialog.class));
        assertShows(followToMain(), "Thuis");
    }

    @Test
    public void cancellingTheLanguageDialogClosesTheApp() throws Exception {
        SplashActivity splash = launchSplash().get();
        // Cancels the dialog itself, as the back key would, rather than pressing one of its
        // buttons.
        dialog(splash, LanguageDialog.class).getDialog().cancel();
        idle();
        assertTrue(splash.isFinishing());
        Thread.sleep(1200); // past the splash's one-second minimum
        idle();
        // Nothing was started even after the wait, so the splash did not go on to the main screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void gpsOffDialogOpensLocationSettingsOnlyOnce() {
        changeAppLanguage(app, Language.FRENCH);
        setGps(false);
        SplashActivity splash = launchSplash().get();
        // button2 in the location dialog opens the location settings for a result.
        dialog(splash, NoGpsDialog.class).getView().findViewById(R.id.button2).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // Request code 1 is the code the splash receives back when the settings screen returns.
        assertEquals(1, settings.requestCode);
        shadowOf(splash).getNextStartedActivity(); // the same start, off the queue followToMain reads
        // Coming back from settings with location still off must still let the splash continue,
        // here in French.
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertShows(followToMain(), "Maison");

        // The location question is asked only once, even though location stays off.
        assertNull(dialog(launchSplash().get(), NoGpsDialog.class));
        followToMain();
    }

    @Test
    public void offlineStartShowsNoInternetDialogAndContinueGoesOn() {
        changeAppLanguage(app, Language.DUTCH);
        // With no active network at launch, the splash shows its offline dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = launchSplash().get();
        // button1 goes on without a connection, and the app must still reach the main screen.
        dialog(splash, NoInternetDialog.class).getView().findViewById(R.id.button1).performClick();
        followToMain();
    }

    @Test
    public void providerAnswersTheScreensQueries() {
        startApp(Language.DUTCH);
        Uri numbers = Sections.buildOnlyNumberSectionsUri();
        // Exactly one section holds numbers, and it has five number themes.
        assertEquals(Arrays.asList("Noodnummers"), rows(numbers, "title"));
        assertEquals(5, rows(Sections.buildThemesNumberDirUri(rows(numbers, "uid").get(0)), "name").size());

        Uri themes = Sections.buildThemesHeadingDirUri(rows(Sections.CONTENT_URI, "uid").get(0));
        // The first section's themes with their heading counts, in _id order.
        assertEquals(Arrays.asList("Slotenmaker|1", "Loodgieter en verwarming|3", "Glas|1"),
                rows(themes, "name", "headings_count"));
        // One _name value per theme, in the same _id order as the query above.
        assertEquals(Arrays.asList("Slotenmakers", "Loodgieters", "Glazenmakers"), rows(themes, "_name"));
        // The second theme's uid, Loodgieter en verwarming, lists its three headings.
        assertEquals(Arrays.asList("Loodgieters", "Verwarming", "Ontstopping"),
                rows(Themes.buildHeadingsDirUri(rows(themes, "uid").get(1)), "name"));
    }

    /** A configuration without its sections object is stored as one without sections. */
    @Test
    public void configurationWithoutSectionsStoresNone() {
        startApp(Language.DUTCH);
        // An empty Configuration, with no sections object, is applied over what startApp stored.
        new ConfigurationHandler(new Configuration()).parseAndApply(app.getContentResolver());
        // Zero rows means the sections stored at start were removed, not kept.
        assertEquals(0, rows(Sections.CONTENT_URI, "title").size());
    }

    /** The rows of a provider query in _id order, their columns joined by "|". */
    private List<String> rows(Uri uri, String... columns) {
        List<String> out = new ArrayList<>();
        // Sorting by _id gives the lists a fixed order to compare; try-with-resources closes the
        // cursor.
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, "_id")) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (String col : columns)
                    row.append(row.length() > 0 ? "|" : "").append(c.getString(c.getColumnIndexOrThrow(col)));
                out.add(row.toString());
            }
        }
        return out;
    }
}
