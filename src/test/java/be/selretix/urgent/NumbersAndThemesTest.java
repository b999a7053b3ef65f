/*
 * Tests the emergency numbers screen and the theme screens in Dutch, and holds the static screen
 * helpers that the details, search and feedback tests import. The helpers read the fragment in the
 * content frame, find a row of its list by exact text and tap it as an item click, and search the
 * view tree depth-first for visible text. The tall h1200dp screen lays out more list rows at once.
 * That matters because row lookup sees only the rows currently laid out.
 */
package be.selretix.urgent;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import be.selretix.urgent.activities.MainActivity;
import be.selretix.urgent.utils.LanguageManager.Language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The emergency numbers and the themes; also holds the small screen helpers the search, details and feedback tests use. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class NumbersAndThemesTest extends AppHarness {

    /** The numbers under their group headers; a number dials, the website button opens the site. */
    @Test
    public void numberSectionDialsAndOpensWebsite() {
        MainActivity main = startApp(Language.DUTCH);
        tapRow(main, "Noodnummers");
        waitFor("the numbers", () -> texts(main).contains("Bankkaart blokkeren"));
        // The numbers list flattens group headers and each entry's texts in view order; only its
        // start is checked.
        assertTrue(texts(main).toString(), texts(main).toString().startsWith("[Nooddiensten, 112, Website, "
                + "Europees noodnummer, www.112.be, 101, Politie, Hulp en advies, 070 245 245, Website, Antigifcentrum"));

        // Tapping a number sends a dial intent with the number as a tel URI, not a direct call.
        visible(main, "112").performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:112", dial.getDataString());

        // visible returns the first Website button in tree order, which here belongs to the 112
        // entry.
        visible(main, "Website").performClick();
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.112.be", site.getDataString());
    }

    /** A theme with one heading opens its search; another lists its headings; "All" lists all. */
    @Test
    public void themeOpensSearchOrHeadings() {
        MainActivity main = startApp(Language.DUTCH);
        tapRow(main, "Thuis");
        // Slotenmaker has a single heading, so tapping it goes straight to the locksmith results.
        tapRow(main, "Slotenmaker");
        waitFor("the locksmiths", () -> texts(main).contains("Slotenmakerij Janssens"));

        back(main);
        // This theme has three headings, so it lists them under the theme's name as the title.
        tapRow(main, "Loodgieter en verwarming");
        waitFor("its headings", () -> texts(main).contains("Ontstopping"));
        assertEquals("[Loodgieters, Verwarming, Ontstopping]", textsIn(list(main)).toString());
        assertEquals("Loodgieter en verwarming", main.getSupportActionBar().getTitle());
        tapRow(main, "Verwarming");
        waitFor("the heating search", () -> texts(main).contains("Verwarming Claes"));

        // The two back presses go from the heating results to the headings, then on to the themes.
        back(main);
        back(main);
        tapRow(main, "Alle rubrieken");
        waitFor("all headings", () -> texts(main).contains("Dierenambulance"));
        assertEquals("Alle rubrieken", main.getSupportActionBar().getTitle());
        assertTrue(textsIn(list(main)).toString(), textsIn(list(main)).toString().startsWith("[Slotenmakers, Loodgieters"));
        tapRow(main, "Dierenartsen");
        waitFor("the vets", () -> texts(main).contains("Dierenkliniek Brugge"));
    }

    static Fragment shown(MainActivity main) {
        // The screens replace one another in the activity's content frame, so this is whichever
        // fragment is current.
        return main.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static ListView list(MainActivity main) {
        // Expects the current fragment to hold a ListView with the standard android list id.
        return (ListView) shown(main).getView().findViewById(android.R.id.list);
    }

    /** Taps the row of the shown list that shows the text, once it is there. */
    static void tapRow(MainActivity main, String text) {
        // Waits until the fragment has a view and a laid-out row shows the text, since screens
        // fill in after server replies.
        waitFor("a row " + text, () -> shown(main).getView() != null && rowWith(list(main), text) != null);
        ListView list = list(main);
        View row = rowWith(list, text);
        // Maps the child view to its adapter position, which differs from the child index once the
        // list has scrolled.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    private static View rowWith(ListView list, String text) {
        // Only the children currently attached are scanned, so a row scrolled off screen is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++)
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        return null;
    }

    /** The first shown view with exactly this text. */
    static View visible(MainActivity main, String text) {
        View view = find(main.getWindow().getDecorView(), text);
        // The failure message lists every text on screen, to show what was there instead.
        if (view == null) throw new AssertionError("\"" + text + "\" not in " + texts(main));
        return view;
    }

    static View find(View view, String text) {
        // A view that is not VISIBLE is skipped together with all its children, so hidden or gone
        // subtrees never match.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Requires the whole text to be equal; a partial match does not count.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        // Searches depth-first with children in order and returns the first match.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static void back(MainActivity main) {
        // The idle after the back press lets the fragment transaction settle before the next
        // lookup.
        main.onBackPressed();
        idle();
    }
}
