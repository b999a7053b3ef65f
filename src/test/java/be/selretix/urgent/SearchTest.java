package be.selretix.urgent;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import be.selretix.urgent.activities.MainActivity;
import be.selretix.urgent.fragments.LocationSuggestFragment;
import be.selretix.urgent.utils.LanguageManager.Language;

import static be.selretix.urgent.NumbersAndThemesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A heading's businesses near the phone or in a chosen locality. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SearchTest extends AppHarness {

    private static final String GUARANTEE = "De vaklui hieronder zijn op dit moment niet beschikbaar.";

    /** Open ones first, "more results" shows the guarantee row and the closed ones; dial and website. */
    @Test
    public void resultsNearThePosition() {
        MainActivity main = openLocksmiths();
        List<String> shown = texts(main);
        assertTrue(shown.toString(), shown.indexOf("Sleutelservice Peeters") < shown.indexOf("Slotendienst Gent")
                && shown.indexOf("Slotendienst Gent") < shown.indexOf("Meer resultaten"));
        assertFalse(shown.contains("Serrurerie Dubois") || shown.contains(GUARANTEE));

        visible(main, "Meer resultaten").performClick();
        idle();
        shown = texts(main);
        assertFalse(shown.contains("Meer resultaten"));
        assertTrue(shown.toString(), shown.indexOf("Slotendienst Gent") < shown.indexOf(GUARANTEE)
                && shown.indexOf(GUARANTEE) < shown.indexOf("Serrurerie Dubois")
                && shown.indexOf("Serrurerie Dubois") < shown.indexOf("Serrurerie Liégeoise"));

        visible(main, "Bellen").performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02 512 34 56", dial.getDataString());
        visible(main, "Website").performClick();
        assertEquals("http://www.janssens-sloten.be", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** The location item opens the suggestions, typing asks the server, a pick searches there. */
    @Test
    public void resultsForAChosenLocality() {
        MainActivity main = openLocksmiths();
        type(main, "Gen");
        waitFor("the suggestion", () -> textsIn(list(main)).contains("Gent"));
        assertEquals("[Brussel, Gent]", textsIn(list(main)).toString()); // the phone's locality first
        tapRow(main, "Gent");
        waitFor("the results in Gent", () -> texts(main).contains("Slotendienst Gent")
                && !texts(main).contains("Slotenmakerij Janssens"));
        assertEquals("[Slotendienst Gent, Veldstraat 20, Gent, 1 recensie, Nu beschikbaar, Bellen, Website]",
                textsIn(list(main)).toString());
    }

    /** Typing after the user left while suggestions were loading and came back still asks the server. */
    @Test
    public void suggestionsComeAfterTheUserReturns() throws Exception {
        MainActivity main = openLocksmiths();
        type(main, "Ge");
        awayAndBack();
        ((EditText) shown(main).getView().findViewById(R.id.edit_text)).setText("Gen");
        waitFor("the suggestion", () -> textsIn(list(main)).contains("Gent"));
    }

    /** A business without a number dials nothing, not the number its row showed before. */
    @Test
    public void aBusinessWithoutNumberDialsNothing() {
        MainActivity main = startApp(Language.DUTCH);
        tapRow(main, "Thuis");
        tapRow(main, "Glas");
        waitFor("the results", () -> texts(main).contains("Glashandel Maes"));
        type(main, "Nam");
        tapRow(main, "Namen");
        waitFor("the results in Namen", () -> texts(main).contains("Miroiterie Mosane"));
        visible(main, "Bellen").performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** An empty search and one in a locality without businesses say so; a failed one says so too. */
    @Test
    public void emptyAndFailedSearchesSaySo() {
        MainActivity main = startApp(Language.DUTCH);
        tapRow(main, "Medisch");
        tapRow(main, "Dieren");
        tapRow(main, "Dierenambulance");
        waitFor("no results", () -> texts(main).contains("Geen resultaten in de buurt van uw locatie (Brussel)."));

        type(main, "Nam");
        tapRow(main, "Namen");
        waitFor("no results in Namen", () -> texts(main).contains("Geen resultaten voor Namen."));

        server.stop();
        back(main);
        tapRow(main, "Dierenartsen");
        waitFor("the failure", () -> texts(main).contains("Er is een onverwacht probleem opgetreden. Probeer het opnieuw."));
    }

    private MainActivity openLocksmiths() {
        MainActivity main = startApp(Language.DUTCH);
        tapRow(main, "Thuis");
        tapRow(main, "Slotenmaker");
        waitFor("the results", () -> texts(main).contains("Meer resultaten"));
        return main;
    }

    /** Opens the locality search from the menu and types the text. */
    private static void type(MainActivity main, String text) {
        shadowOf(main).clickMenuItem(1);
        idle();
        assertTrue(shown(main) instanceof LocationSuggestFragment);
        ((EditText) shown(main).getView().findViewById(R.id.edit_text)).setText(text);
    }
}
