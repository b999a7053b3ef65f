/*
 * Drives the advertiser's jobs through the app's own screens in French against the stub server,
 * each test starting from AdvertiserHarness's login screen or an advertiser already logged in.
 * Login, switching screens and unregistering each restart MainActivity through the splash, so
 * every such step is followed by followRestart before the new screen is read. Block edits go
 * through the row's buttons, then the dialogs and their wheels, and each result is awaited with
 * waitForEquals because the stub server answers on real threads. The pause test also reads the
 * shadow alarm and notification managers.
 */
package be.selretix.urgent;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import be.selretix.urgent.activities.MainActivity;
import be.selretix.urgent.utils.ConfigManager;
import be.selretix.urgent.widget.wheel.WheelView;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The advertiser's jobs (10 to 13) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AdvertiserTest extends AdvertiserHarness {

    @Test
    public void loginFromTheMainMenu() {
        // The contact button must start a dial intent. Action and number are joined into one
        // string so that a failure shows both.
        MainActivity main = openLogin();
        main.findViewById(R.id.button_contact_us).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:012345678", dial.getAction() + " " + dial.getDataString());

        // An empty phone is refused on the field itself, before any request, and so is an empty
        // code below.
        login(main, "", CODE);
        assertEquals("Veuillez entrer votre numéro de téléphone.",
                String.valueOf(((EditText) main.findViewById(R.id.edit_phone)).getError()));
        login(main, PHONE, "");
        assertEquals("Veuillez entrer votre code.", String.valueOf(((EditText) main.findViewById(R.id.edit_code)).getError()));
        // "1234" is not the stub server's CODE, so the server refuses it. The toast comes after a
        // network round trip, hence the wait, and advertiser mode must stay off.
        login(main, PHONE, "1234");
        waitFor("the refusal", () -> ShadowToast.shownToastCount() == 1);
        assertEquals("Connexion impossible. Vérifiez votre numéro et votre code.", ShadowToast.getTextOfLatestToast());
        assertFalse(ConfigManager.isAdvertiserMode());

        login(main, PHONE, CODE);
        // A good login restarts the app, so the toast and advertiser mode are checked on the
        // screen that followRestart opens.
        MainActivity adv = followRestart();
        assertEquals("Vous êtes connecté.", ShadowToast.getTextOfLatestToast());
        assertTrue(ConfigManager.isAdvertiserMode());
        waitFor("the advertiser screen", () -> texts(adv).contains("Vous êtes disponible"));
    }

    @Test
    public void blocksOfTodayAndTomorrowAreSetEditedAndDeleted() throws Exception {
        MainActivity adv = advertiser();
        // Only the first two texts of today's row are fixed. Its times depend on when the stub
        // server made the block around now.
        assertEquals(asList("Aujourd'hui", "Vous êtes disponible"), rowTexts(adv, 0).subList(0, 2));
        assertEquals(asList("Demain", "08:00 - 18:00", "Modifier"), rowTexts(adv, 1));

        click(row(adv, 1), "Modifier");
        // The edit dialog's R.id.button asks for confirmation, and button2 ("Oui") deletes, which
        // leaves tomorrow's placeholder row.
        press(R.id.button);
        assertEquals(asList("Supprimer", "Voulez-vous vraiment supprimer cette disponibilité ?", "Non", "Oui"),
                dialogTexts());
        press(R.id.button2);
        waitForEquals(asList("Pas de disponibilité demain", "Ajouter"), () -> rowTexts(adv, 1));

        click(row(adv, 1), "Ajouter");
        // Tomorrow's from wheel starts at 00 h, so hour index 9 is 09:00. The until wheel then
        // starts at the from hour, so index 17 - 9 = 8 is 17 h.
        pick(R.id.row_from, 9, 0);
        pick(R.id.row_until, 17 - 9, 0);
        assertEquals(asList("Disponibilité", "Demain", "De", "09:00", "À", "17:00", "Annuler", "Enregistrer"),
                dialogTexts());
        press(R.id.button2);
        waitForEquals(asList("Demain", "09:00 - 17:00", "Modifier"), () -> rowTexts(adv, 1));

        click(row(adv, 1), "Modifier");
        // With from at 09:00, index 18 - 9 is 18 h, and minute 30 turns the minute wheel to index
        // 30 / 5 = 6.
        pick(R.id.row_until, 18 - 9, 30);
        press(R.id.button2);
        waitForEquals(asList("Demain", "09:00 - 18:30", "Modifier"), () -> rowTexts(adv, 1));
    }

    @Test
    public void pauseTheCurrentBlockResumeItAndHearWhenThePauseEnds() throws Exception {
        MainActivity adv = advertiser();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Item 2 is the block's "HH:MM - HH:MM" text; substring(8) of it is the end time.
        String time = rowTexts(adv, 0).get(2);
        List<String> available = asList("Aujourd'hui", "Vous êtes disponible", time, "Pause", "Modifier");
        List<String> paused = asList("Aujourd'hui", "Vous êtes en pause", time, "Reprendre", "Modifier");

        click(row(adv, 0), "Pause");
        // Two rows below the middle item is "Jusqu'à la fin".
        tap(wheel(0), 2);
        assertEquals("Jusqu'à la fin", current(wheel(0)));
        press(R.id.button2);
        waitForEquals(paused, () -> rowTexts(adv, 0));
        // The pause ends with the block.
        assertEquals(time.substring(8), stamp(alarms.peekNextScheduledAlarm().triggerAtTime).substring(11, 16));

        click(row(adv, 0), "Reprendre");
        waitForEquals(available, () -> rowTexts(adv, 0));
        // Resuming cancels the pause's alarm.
        assertNull(alarms.peekNextScheduledAlarm());

        // Taking the time before the pause is chosen brackets the alarm: its time minus 30 minutes
        // must lie between start and now, so the pause is counted from when it was chosen.
        long start = System.currentTimeMillis();
        click(row(adv, 0), "Pause");
        tap(wheel(0), -1);
        assertEquals("30 minutes", current(wheel(0)));
        press(R.id.button2);
        waitForEquals(paused, () -> rowTexts(adv, 0));
        long end = alarms.peekNextScheduledAlarm().triggerAtTime - 30 * 60000;
        assertTrue(start <= end && end <= System.currentTimeMillis());

        // The server unpauses block 1 first, so that the reload the alarm starts shows the block
        // available again.
        api("PUT", "/unpause/1");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        waitForEquals(available, () -> rowTexts(adv, 0));
        // Notification id 10 is the one the end of a pause posts.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(10);
        assertEquals("Fin de la pause: Vous êtes de nouveau disponible pour les appels.",
                n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void switchToTheUserScreenAndBackThenUnregister() {
        MainActivity adv = advertiser();
        // Menu item 2 on the advertiser screen switches to the user screen, whose menu then lacks
        // the advertiser login link.
        shadowOf(adv).clickMenuItem(2);
        MainActivity user = followRestart();
        waitFor("the user's menu", () -> texts(user).contains("Numéros d'urgence"));
        assertFalse(texts(user).contains("Connexion annonceur"));

        // On the user screen, menu item 6 leads back to the advertiser screen.
        shadowOf(user).clickMenuItem(6);
        MainActivity back = followRestart();
        waitFor("the advertiser screen", () -> texts(back).contains("Vous êtes disponible"));

        // Menu item 5 asks to unregister. Confirming with button2 restarts the app as a user, with
        // the login link back and advertiser mode off.
        shadowOf(back).clickMenuItem(5);
        idle();
        assertTrue(dialogTexts().contains("Voulez-vous désinscrire ce téléphone ? Vous ne pourrez plus gérer vos disponibilités."));
        press(R.id.button2);
        MainActivity unregistered = followRestart();
        waitFor("the login link", () -> texts(unregistered).contains("Connexion annonceur"));
        assertFalse(ConfigManager.isAdvertiserMode());
    }
}
