/*
 * Robolectric tests that drive CatchUpActivity, SettingActivity and HomeActivity through clicks
 * and check what Rem stores for reminders and the sleep timer. The static helpers build EPG JSON,
 * read text from the newest dialog, click a row of the settings list and drain the main looper.
 * Each test reads its results back through Rem (has, list, sp) after the UI step, and calls idle()
 * wherever a click's effect may only run once queued main-looper work has finished.
 */
package com.milerix.ultra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calderex.epg.EpgUi;
import com.calderex.rem.Rem;
import com.marvel4k.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * Builds one EPG entry as JSON: the title is Base64-encoded with NO_WRAP so no line break
     * lands inside the JSON string, and the times are written as bare numbers on the same scale as
     * Rem.nowSec().
     */
    static String programme(String title, long start, long stop) {
        return "{\"title\":\"" + Base64.encodeToString(title.getBytes(), Base64.NO_WRAP)
                + "\",\"start_timestamp\":" + start + ",\"stop_timestamp\":" + stop + "}";
    }

    /**
     * Reads the text of a view in the most recently shown dialog; it fails with a cast error if
     * the id is not a TextView.
     */
    static String text(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    // Settings' entry: 0 Check for updates, 1 Parental lock, 2 Reminders, 3 Sleep timer, 4 Quick keys
    public static void entry(SettingActivity s, int position) {
        // Takes the first child of the activity's content view to be the settings ListView and
        // clicks the row at the given position.
        shadowOf((ListView) ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(position);
    }

    /**
     * Runs the tasks queued on the main looper, so that work posted by a click has finished before
     * the test asserts.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void catchUpSetsAndRemovesAReminderOnlyForAnUpcomingProgramme() {
        // "Final" starts 600 s from now and runs to 4200 s, so row 0 is upcoming; "News" ended 600
        // s ago, so row 1 is catch-up only.
        long now = Rem.nowSec();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CatchUpActivity.class).putExtra("channel", "Sport 1")
                .putExtra("epg", "[" + programme("Final", now + 600, now + 4200) + "," + programme("News", now - 3600, now - 600) + "]");
        CatchUpActivity a = Robolectric.buildActivity(CatchUpActivity.class, i).setup().get();
        shadowOf(a.list).performItemClick(0);
        assertEquals("⏰  Set a Reminder", text(R.id.rm_title));
        assertEquals(EpgUi.timeSpan(a, now + 600, now + 4200), text(R.id.rm_time));
        assertEquals("We’ll switch to this channel automatically 1 minute before it starts.", text(R.id.rm_note));
        ShadowDialog.getLatestDialog().findViewById(R.id.rm_yes).performClick();
        // A reminder is found by channel name and start time.
        assertTrue(Rem.has(a, "Sport 1", now + 600));
        assertTrue(a.list.getAdapter().getItem(0).toString().endsWith("⏰ Final"));
        // A second click on a row that already has a reminder opens the dialog with a removal
        // button instead.
        shadowOf(a.list).performItemClick(0);
        assertEquals("Remove Reminder", text(R.id.rm_yes));
        ShadowDialog.getLatestDialog().findViewById(R.id.rm_yes).performClick();
        assertEquals(0, Rem.list(a).length());
        assertTrue(a.list.getAdapter().getItem(0).toString().endsWith("  Final"));
        // Counting the dialogs before clicking the past row shows that it opens no dialog, only a
        // toast.
        int shown = ShadowDialog.getShownDialogs().size();
        shadowOf(a.list).performItemClick(1);
        assertEquals("This is catch-up only — open an upcoming programme to set a reminder.", ShadowToast.getTextOfLatestToast());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void listShowsTheRemindersAndOffersToRemoveOne() {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        entry(s, 2);
        // With no reminders stored, the Reminders entry shows a toast rather than a list.
        assertEquals("No reminders set.", ShadowToast.getTextOfLatestToast());
        long start = Rem.nowSec() + 7200;
        Rem.add(s, "Sport 1", "Final", start, start + 3600);
        entry(s, 2);
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each list item reads time span, title, then channel, joined by " · ".
        assertEquals(EpgUi.timeSpan(s, start, start + 3600) + " · Final · Sport 1", shadowOf(list).getItems()[0]);
        shadowOf(list).clickOnItem(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The removal may be posted to the looper, so the queue is drained before the count is
        // checked.
        idle();
        assertEquals(0, Rem.list(s).length());
    }

    @Test
    public void aDueReminderSwitchesToItsChannelAndIsDropped() {
        long now = Rem.nowSec();
        // "Final" starts 30 s from now, inside the one-minute lead, so it is due at launch;
        // "Cinema" is two hours away and must stay.
        Rem.add(RuntimeEnvironment.getApplication(), "Sport 1", "Final", now + 30, now + 3600);
        Rem.add(RuntimeEnvironment.getApplication(), "Cinema", "Film", now + 7200, now + 9000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent play = shadowOf(home).getNextStartedActivity();
        // The space in the channel name is percent-encoded as %20 in the playback URL.
        assertEquals("https://portal.streamhub.example/live/Sport%201", play.getStringExtra("url"));
        assertEquals(1, Rem.list(home).length());
        assertTrue(Rem.has(home, "Cinema", now + 7200));
    }

    @Test
    public void sleepTimerClosesTheAppWhenItsTimeComesAndOffClearsIt() {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        entry(s, 3);
        // Item 1 sets a 15-minute timer, stored in "sleep_at" as an absolute time in milliseconds.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        idle();
        long at = Rem.sp(s).getLong("sleep_at", 0) - System.currentTimeMillis();
        // The 14-to-15-minute window allows for the time that passes between the click and this
        // read.
        assertTrue(at > 14 * 60000 && at <= 15 * 60000);
        entry(s, 3);
        // Item 0 turns the timer off, which reads back as 0.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        idle();
        assertEquals(0, Rem.sp(s).getLong("sleep_at", 0));
        // A time 1 ms in the past is already expired, so a new HomeActivity finishes at setup and
        // clears the key.
        Rem.sp(s).edit().putLong("sleep_at", System.currentTimeMillis() - 1).apply();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(home.isFinishing());
        assertEquals(0, Rem.sp(s).getLong("sleep_at", 0));
    }
}
