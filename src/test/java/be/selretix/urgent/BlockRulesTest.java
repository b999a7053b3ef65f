/*
 * Checks the rules behind the advertiser's blocks: how a block's from and until times limit each
 * other, how the time pickers' hour and minute wheels are bounded by now and by the next block,
 * which pause lengths fit the time left, and the placeholder rows for days without a block. Each
 * test starts from the stub server's two blocks. Tests reshape the blocks with api(), call
 * reload() and wait for the rows before opening a dialog, because the dialogs' limits come from
 * the blocks the list has loaded.
 */
package be.selretix.urgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

import be.selretix.urgent.activities.MainActivity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the advertiser's blocks rest on: the block dialog, its time pickers, pauses and rows. */
@RunWith(RobolectricTestRunner.class)
public class BlockRulesTest extends AdvertiserHarness {

    /**
     * The minute wheel's full range in five-minute steps: 12 items, indices 0 to 11.
     */
    private static final List<String> ALL_MINUTES = asList("00 min", "05 min", "10 min", "15 min", "20 min",
            "25 min", "30 min", "35 min", "40 min", "45 min", "50 min", "55 min");

    private static String fromUntil() {
        // The block dialog's texts run title, day, "De", from time, "À", until time, so indices 3
        // and 5 are the two times.
        List<String> shown = dialogTexts();
        return shown.get(3) + " - " + shown.get(5);
    }

    @Test
    public void untilMovesWhenFromPassesIt() throws Exception {
        MainActivity adv = advertiser();
        click(row(adv, 1), "Modifier");
        // Tomorrow's from wheel starts at 00 h, so index 10 is 10:00. The until time of 18:00
        // stays, since it still lies after from.
        pick(R.id.row_from, 10, 0);
        assertEquals("10:00 - 18:00", fromUntil());
        // A from of 19:00 passes the until of 18:00, so until moves to three hours after from:
        // 22:00.
        pick(R.id.row_from, 19, 0);
        assertEquals("19:00 - 22:00", fromUntil());
        // Three hours later would be past midnight: the block ends at midnight.
        pick(R.id.row_from, 22, 30);
        assertEquals("22:30 - 00:00", fromUntil());
        // The until wheel runs from the from hour to midnight, and at 00 h only "00 min" can be
        // picked.
        press(R.id.row_until);
        assertEquals(asList("22 h", "23 h", "00 h"), items(wheel(R.id.hours)));
        assertEquals("00 h", current(wheel(R.id.hours)));
        assertEquals(asList("00 min"), items(wheel(R.id.mins)));
    }

    @Test
    public void timePickersRunFromTheMinimumToTheNextBlock() throws Exception {
        MainActivity adv = advertiser();
        // Block 2 becomes tomorrow 12:35-18:00, and a third block is added tomorrow at
        // 20:35-21:00, giving three rows.
        api("PUT", "/2" + block(1, 12, 35, 18, 0));
        api("POST", block(1, 20, 35, 21, 0));
        reload();
        waitForEquals(asList("Aujourd'hui", "Demain", "Demain"), () -> titles(adv));

        // Today's block starts from now at the earliest and may run on to tomorrow's first start, 12:35.
        click(row(adv, 0), "Modifier");
        // The current five-minute step is read before and after the picker opens, since the clock
        // may cross a step between the two reads.
        String before = firstTime();
        press(R.id.row_from);
        String first = items(wheel(R.id.hours)).get(0) + " " + items(wheel(R.id.mins)).get(0);
        assertTrue(first, first.equals(before) || first.equals(firstTime()));
        // Today's from may run to 23 h, whatever the next block.
        assertEquals("23 h", last(items(wheel(R.id.hours))));
        press(R.id.button1);
        press(R.id.row_until);
        List<String> hours = items(wheel(R.id.hours));
        // Today's until may reach tomorrow's first start, 12:35. At 12 h the minutes stop at index
        // 7, "35 min".
        assertEquals("12 h", last(hours));
        turnTo(wheel(R.id.hours), hours.size() - 1);
        assertEquals(ALL_MINUTES.subList(0, 8), items(wheel(R.id.mins)));
        press(R.id.button1);
        press(R.id.button1);

        // Tomorrow's 12:35 block may run on to tomorrow's 20:35 one.
        click(row(adv, 1), "Modifier");
        press(R.id.row_until);
        // Until for the 12:35 block runs from its from hour to the next block's start hour, 20 h,
        // opening on the block's own 18 h.
        assertEquals(asList("12 h", "13 h", "14 h", "15 h", "16 h", "17 h", "18 h", "19 h", "20 h"),
                items(wheel(R.id.hours)));
        assertEquals("18 h", current(wheel(R.id.hours)));
        assertEquals(ALL_MINUTES, items(wheel(R.id.mins)));
        turnTo(wheel(R.id.hours), 0);
        // At 12 h the minutes start at 35 (indices 7 to 11), at 20 h they end at 35, and an hour
        // in between offers all twelve.
        assertEquals(ALL_MINUTES.subList(7, 12), items(wheel(R.id.mins)));
        turnTo(wheel(R.id.hours), 8);
        assertEquals(ALL_MINUTES.subList(0, 8), items(wheel(R.id.mins)));
        turnTo(wheel(R.id.hours), 3);
        assertEquals(ALL_MINUTES, items(wheel(R.id.mins)));
    }

    @Test
    public void untilStartsNoEarlierThanALaterFrom() throws Exception {
        MainActivity adv = advertiser();
        click(row(adv, 0), "Modifier");
        press(R.id.row_from);
        // Turning from to its last hour and last minute gives 23:55. The until wheel must then
        // start no earlier than 23 h.
        turnTo(wheel(R.id.hours), items(wheel(R.id.hours)).size() - 1);
        turnTo(wheel(R.id.mins), items(wheel(R.id.mins)).size() - 1);
        press(R.id.button2);
        assertEquals("23:55", dialogTexts().get(3));
        press(R.id.row_until);
        assertEquals("23 h", items(wheel(R.id.hours)).get(0));
    }

    /** The hour and the five minutes now, as the time pickers show them. */
    private static String firstTime() {
        Calendar now = Calendar.getInstance();
        // The minute is rounded down to a multiple of five, e.g. 14:37 shows as "14 h 35 min".
        return String.format("%02d h %02d min", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE) / 5 * 5);
    }

    private static String last(List<String> items) {
        return items.get(items.size() - 1);
    }

    private List<String> pauseChoices(MainActivity adv, int minutesLeft) throws Exception {
        long now = System.currentTimeMillis();
        // Block 1 is stretched from today's midnight to minutesLeft minutes from now, plus 30
        // seconds so that the whole minutes remain while the test runs.
        api("PUT", "/1?from=" + stamp(at(0, 0, 0)) + "&till=" + stamp(now + minutesLeft * 60000 + 30000));
        reload();
        // Waits until row 0 shows the new end time, the HH:mm part of the same stamp.
        waitForEquals(stamp(now + minutesLeft * 60000 + 30000).substring(11, 16),
                () -> rowTexts(adv, 0).get(2).substring(8));
        click(row(adv, 0), "Pause");
        List<String> choices = items(wheel(0));
        // Brackets mark the item the wheel opens on. button1 then closes the dialog without
        // pausing.
        choices.set(wheel(0).getCurrentItem(), "[" + current(wheel(0)) + "]");
        press(R.id.button1);
        return choices;
    }

    @Test
    public void pauseChoicesFitTheTimeLeft() throws Exception {
        MainActivity adv = advertiser();
        // With 150 minutes left, every length up to 2 hours fits. The wheel opens on 1 hour, and
        // "until the end" is always last.
        assertEquals(asList("15 minutes", "30 minutes", "[1 heure]", "2 heures", "Jusqu'à la fin"),
                pauseChoices(adv, 150));
        assertEquals(asList("15 minutes", "30 minutes", "[1 heure]", "Jusqu'à la fin"), pauseChoices(adv, 60));
        // With 45 minutes left, 1 hour no longer fits, so the wheel opens on 30 minutes. Below 30
        // it opens on "until the end", the only choice once even 15 minutes does not fit.
        assertEquals(asList("15 minutes", "[30 minutes]", "Jusqu'à la fin"), pauseChoices(adv, 45));
        assertEquals(asList("15 minutes", "[Jusqu'à la fin]"), pauseChoices(adv, 20));
        assertEquals(asList("[Jusqu'à la fin]"), pauseChoices(adv, 10));
    }

    @Test
    public void aMissingDayGetsItsPlaceholder() throws Exception {
        MainActivity adv = advertiser();
        String today = "Pas de disponibilité aujourd'hui", tomorrow = "Pas de disponibilité demain";
        // Deleting today's block and adding tomorrow 20:00-21:00 leaves today's placeholder before
        // tomorrow's two rows.
        api("DELETE", "/1");
        api("POST", block(1, 20, 0, 21, 0));
        reload();
        waitForEquals(asList(today, "Demain", "Demain"), () -> titles(adv));

        // With both of tomorrow's blocks gone, each day shows its placeholder.
        api("DELETE", "/2");
        api("DELETE", "/3");
        reload();
        waitForEquals(asList(today, tomorrow), () -> titles(adv));

        // Two blocks today replace today's placeholder with two "Aujourd'hui" rows, while tomorrow
        // keeps its placeholder.
        api("POST", block(0, 0, 0, 0, 5));
        api("POST", block(0, 0, 10, 0, 15));
        reload();
        waitForEquals(asList("Aujourd'hui", "Aujourd'hui", tomorrow), () -> titles(adv));
    }
}
