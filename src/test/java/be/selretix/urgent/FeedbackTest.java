/*
 * Checks the question the app asks after a dial. A call button is pressed in the Dutch locksmith
 * results or details, and the activity is then run through a full leave-and-return lifecycle,
 * which should bring up the dialog tagged "FeedbackDialog". The answer must reach the stub
 * server's feedback log with the program id, the number and the success flag. The second test also
 * checks that each dial is asked about once, and not at all once the stored dial time is five
 * minutes old.
 */
package be.selretix.urgent;

import android.app.Instrumentation;
import android.support.v4.app.DialogFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import be.selretix.urgent.activities.MainActivity;
import be.selretix.urgent.utils.LanguageManager.Language;
import be.selretix.urgent.utils.PrefsManager;

import static be.selretix.urgent.NumbersAndThemesTest.*;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Back in the app within five minutes of a dial, the app asks whether the call helped. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends AppHarness {

    /** A dial from the results, back in the app: the question, and "yes" reaches the server. */
    @Test
    public void askedAfterADialAndAnswerSent() {
        MainActivity main = openLocksmiths();
        visible(main, "Bellen").performClick();
        leaveAndComeBack(main);

        DialogFragment dialog = question(main);
        // The question names both the business and its locality.
        assertTrue(textsIn(dialog.getView()).contains("Heeft uw oproep naar Slotenmakerij Janssens (Brussel) u geholpen?"));
        find(dialog.getView(), "Ja").performClick();
        waitFor("the answer", () -> server.feedbackLog().size() == 1);
        String answer = server.feedbackLog().get(0);
        // On failure the message shows the whole logged request.
        assertTrue(answer, answer.contains("emergencyProgramId=EP-1001") && answer.contains("phoneNumber=02 512 34 56")
                && answer.contains("success=true"));
    }

    /** A dial from the details, "no" sent and not asked again; a dial over five minutes ago is not asked about. */
    @Test
    public void askedOnceAndOnlyWithinFiveMinutes() {
        MainActivity main = openLocksmiths();
        tapRow(main, "Slotenmakerij Janssens");
        waitFor("the details", () -> texts(main).contains("Diensten"));
        visible(main, "Bellen").performClick();
        leaveAndComeBack(main);
        find(question(main).getView(), "Nee").performClick();
        waitFor("the answer", () -> server.feedbackLog().size() == 1);
        assertTrue(server.feedbackLog().get(0), server.feedbackLog().get(0).contains("success=false"));
        // A second return after answering must not bring the question back.
        leaveAndComeBack(main);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("FeedbackDialog"));

        visible(main, "Bellen").performClick();
        // Backdates the stored dial time by exactly 300000 ms, so a dial at the five-minute mark
        // is expected to count as too old.
        PrefsManager.save("keyTimestamp", System.currentTimeMillis() - 5 * 60000);
        leaveAndComeBack(main);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("FeedbackDialog"));
    }

    private MainActivity openLocksmiths() {
        MainActivity main = startApp(Language.DUTCH);
        tapRow(main, "Thuis");
        tapRow(main, "Slotenmaker");
        waitFor("the results", () -> texts(main).contains("Slotenmakerij Janssens"));
        return main;
    }

    /** The dialler takes over, then the user returns to the app. */
    private static void leaveAndComeBack(MainActivity main) {
        // Calls the lifecycle steps in the order Android runs them when another app takes the
        // foreground and the user later returns; the idle afterwards runs what the resume posted,
        // such as showing the dialog.
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(main);
        in.callActivityOnStop(main);
        in.callActivityOnRestart(main);
        in.callActivityOnStart(main);
        in.callActivityOnResume(main);
        idle();
    }

    private static DialogFragment question(MainActivity main) {
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FeedbackDialog");
        // Fails unless the fragment exists and its dialog is on screen, so callers can tap its
        // buttons straight away.
        assertTrue("no feedback question", dialog != null && dialog.getDialog().isShowing());
        return dialog;
    }
}
