/*
 * Drives the app through its listing details and full reviews screens in Dutch, and checks the
 * French review-age wording directly. Each test reaches a screen by tapping list rows with the
 * helpers statically imported from NumbersAndThemesTest. It then polls with waitFor, because the
 * screens fill in only after server replies are handled on the main looper. One test folds out the
 * services text and follows the "see all" link, one scrolls the full list until the last page
 * arrives, and one steps the looper by hand to leave and return while the reviews are still
 * pending.
 */
package be.selretix.urgent;

import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import be.selretix.urgent.activities.MainActivity;
import be.selretix.urgent.fragments.FullReviewFragment;
import be.selretix.urgent.fragments.ListingDetailsFragment;
import be.selretix.urgent.utils.LanguageManager.Language;
import be.selretix.urgent.utils.StringUtils;

import static be.selretix.urgent.NumbersAndThemesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A business's details with its first reviews, and all its reviews. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest extends AppHarness {

    /**
     * The first five services joined by commas, as the details show them before folding out; the
     * fold-out check expects the two further services appended to this same text.
     */
    private static final String FIVE = "Deuropening,Sloten vervangen,Cilinders,Kluizen,Inbraakherstel";

    /** Header, services folding out past five, three reviews and "see all". */
    @Test
    public void detailsShowServicesAndThreeReviews() {
        MainActivity main = openJanssens();
        // The whole details screen as one flat text list in view order: header, call and website
        // buttons, the folded services, then exactly three reviews (author, text, age line each)
        // and the link to all 23.
        assertEquals("[Slotenmakerij Janssens, Nieuwstraat 12, Brussel 440m, 23 recensies, Nu beschikbaar, Bellen, "
                + "Website, Diensten, " + FIVE + ", Recensies, Els, Binnen twintig minuten ter plaatse, deur zonder "
                + "schade open., Geplaatst 1 dag geleden op ReviewBox, Marc D., Rapide et correct, un peu cher la "
                + "nuit., Geplaatst 3 dagen geleden op ReviewBox, Anoniem, Vriendelijk en snel., Geplaatst 6 dagen "
                + "geleden op Web, Alle recensies bekijken]", textsIn(shown(main).getView()).toString());

        main.findViewById(R.id.container_services).performClick();
        // Each poll moves the main looper clock on by 100 ms so the fold-out can run; the wait
        // ends once no view shows the five-service text alone.
        waitFor("the services to fold out", () -> {
            shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !texts(main).contains(FIVE);
        });
        assertTrue(texts(main).contains(FIVE + ",Veiligheidsdeuren,Autosleutels"));

        visible(main, "Alle recensies bekijken").performClick();
        idle();
        assertTrue(shown(main) instanceof FullReviewFragment);
    }

    /** The reviews still come when the user left while they were loading and comes back. */
    @Test
    public void reviewsComeAfterTheUserReturns() throws Exception {
        MainActivity main = startApp(Language.DUTCH);
        tapRow(main, "Thuis");
        tapRow(main, "Slotenmaker");
        waitFor("the results", () -> texts(main).contains("Slotenmakerij Janssens"));
        ListView results = list(main);
        // Clicking the ListView directly rather than through tapRow skips its idle, so the looper
        // can be stepped one task at a time below.
        results.performItemClick(results.getChildAt(0), 0, results.getItemIdAtPosition(0));
        // Only as far as the details' creation, which sends their reviews request.
        while (!(shown(main) instanceof ListingDetailsFragment))
            shadowOf(Looper.getMainLooper()).runOneTask();
        // The wait below passes only if the pending reviews reply still fills the screen after the
        // user has left and come back.
        awayAndBack();
        waitFor("the reviews", () -> texts(main).contains("Alle recensies bekijken"));
    }

    /** The full reviews, 20 at first, the rest as the user scrolls to the end. */
    @Test
    public void fullReviewsPageAsTheUserScrolls() {
        MainActivity main = openJanssens();
        visible(main, "Alle recensies bekijken").performClick();
        waitFor("the first page", () -> texts(main).contains("Geplaatst 1 dag geleden door Els op ReviewBox"));
        ListView list = list(main);
        // 20 reviews on the first page plus one loading row gives 21 rows.
        assertEquals(20 + 1, list.getCount()); // and the loading row

        // Each poll scrolls 2000 px toward the end to ask for the next page; 23 rows means all 23
        // reviews are in and the loading row is gone.
        waitFor("the other 3 reviews and no loading row", () -> {
            list.scrollListBy(2000);
            return list.getCount() == 23;
        });
        assertTrue(texts(main).contains("Geplaatst 1 jaar geleden door Luc op ReviewBox"));
    }

    /** The review age in words: each unit at its bounds, singular and plural (French, the default). */
    @Test
    public void reviewAgeText() {
        // Cutting to whole seconds and adding one second turns, for example, 1234567 ms into
        // 1235000, so each age below lands on an exact second.
        long now = System.currentTimeMillis() / 1000 * 1000 + 1000; // a whole second, as Time reads it
        SystemClock.setCurrentTimeMillis(now);
        long minute = DateUtils.MINUTE_IN_MILLIS, hour = DateUtils.HOUR_IN_MILLIS, day = DateUtils.DAY_IN_MILLIS;
        // The ages sit on each side of a unit bound: 30 s is under a minute, 61 s is 1 minute,
        // 3599 s is still 59 minutes, 8 days is 1 week, 30 days is still 4 weeks, 45 days is 1
        // month and 800 days is 2 years.
        long[] ages = { 30000, minute + 1000, hour - 1000, hour + minute, 2 * hour, day + hour, 6 * day + hour, 8 * day,
                30 * day, 45 * day, 364 * day, 800 * day };
        String[] expected = { "à l'instant", "il y a 1 minute", "il y a 59 minutes", "il y a 1 heure",
                "il y a 2 heures", "il y a 1 jour", "il y a 6 jours", "il y a 1 semaine", "il y a 4 semaines",
                "il y a 1 mois", "il y a 11 mois", "il y a 2 ans" };
        // This test sets no app language, so the French wording is expected.
        for (int i = 0; i < ages.length; i++)
            assertEquals(expected[i], StringUtils.formatReviewDate(app, now - ages[i]));
    }

    private MainActivity openJanssens() {
        MainActivity main = startApp(Language.DUTCH);
        tapRow(main, "Thuis");
        tapRow(main, "Slotenmaker");
        tapRow(main, "Slotenmakerij Janssens");
        // The "see all" link appears only once the reviews reply has been handled, so callers get
        // a fully filled details screen.
        waitFor("the reviews", () -> texts(main).contains("Alle recensies bekijken"));
        return main;
    }
}
