/*
 * Robolectric tests that drive the app's screens end to end: crash reports across restarts, quick
 * keys set in settings, the movie description dialog, Home's catalogue navigation, and the hub's
 * link handling. Small static helpers wrap Robolectric shadows. idle drains the paused main
 * looper, next takes the latest started intent, key sends a key-down through the window, and pick
 * clicks an item in the newest AlertDialog. Several tests build Home through Panel.home, so they
 * depend on the panel process and https routing that Panel sets up. They also depend on dialogs
 * opening in a fixed order, so that each pick lands on the list the test expects.
 */
package com.calderex.rem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.marvel4k.app.R;
import com.marvel4k.app.Panel;
import com.milerix.ultra.activities.CatchUpActivity;
import com.milerix.ultra.activities.HomeActivity;
import com.milerix.ultra.activities.ReminderTest;
import com.milerix.ultra.activities.SettingActivity;
import com.renvavo.niceibo.activity.aaaaaaaaaaSportList;
import com.renvavo.niceibo.mURL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Runs the tasks already due on the paused main looper without moving the clock, so posted UI
     * work takes effect before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call removes one intent from the queue of started activities, so two calls in a row
     * return different intents, or null once the queue is empty.
     */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Sends only ACTION_DOWN. The result tells a handled key from one that passes through, which
     * the quick-key assertions rely on.
     */
    static boolean key(Activity a, int code) {
        return a.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /**
     * Fails with a ClassCastException if the newest dialog is not an AlertDialog. The idle
     * afterwards lets the click's handler open any follow-up dialog before the next pick.
     */
    static void pick(int item) {
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle();
    }

    @Test
    public void aSavedCrashShowsOnceOnTheNextStartAndABackgroundFailureIsNotSaved() throws Exception {
        // Setup leaves the app's default uncaught-exception handler installed, and the test calls
        // it directly below.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        File saved = new File(home.getFilesDir(), "last_crash.txt");
        Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
        // A failure on a thread other than the main one must not write the crash file.
        h.uncaughtException(new Thread("worker"), new IllegalStateException("bg"));
        assertFalse(saved.exists());
        try {
            // A main-thread failure with a cause chain. The handler may pass it on to the handler
            // it replaced, which rethrows here, hence the catch.
            h.uncaughtException(Looper.getMainLooper().getThread(), new IllegalStateException("outer", new RuntimeException("root")));
        } catch (Throwable rethrownByTheRunner) {
            // the handler the app found goes on as before
        }
        assertTrue(saved.exists());
        // The flag is cleared so that the next start is expected to show the saved report and
        // delete the file.
        Crash.done = false;
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The report names the innermost cause, here the RuntimeException "root", not only the
        // outer exception.
        String shown = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertTrue(shown, shown.contains("ROOT: java.lang.RuntimeException: root"));
        assertFalse(saved.exists());
        // A third start finds no file, so the shown-dialog count must not grow: a saved crash is
        // shown once.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void quickKeysSetInSettingsRunTheirActionAndAPendingTabIsClickedOnHome() {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int[] actions = {3, 7, 8, 12}; // Movies, Speed test, Settings, Mute
        for (int k = 0; k < actions.length; k++) {
            // Entry 4 opens the quick-key dialogs. The first pick chooses slot k and the second
            // chooses its action, so slot k gets actions[k] and is triggered by digit k+1.
            ReminderTest.entry(s, 4);
            pick(k);
            pick(actions[k]);
        }
        assertTrue(key(s, KeyEvent.KEYCODE_2));
        // Digit 2 is slot 1, which holds Speed test: it starts a screen whose "u" extra names the
        // speed page.
        assertEquals("mv_speed.html", next(s).getStringExtra("u"));
        assertTrue(key(s, KeyEvent.KEYCODE_3));
        assertEquals(SettingActivity.class.getName(), next(s).getComponent().getClassName());
        // Mute starts no screen but still consumes the key.
        assertTrue("mute is handled", key(s, KeyEvent.KEYCODE_4));
        // Slot 4 was never saved, so digit 5 is not handled and nothing starts.
        assertFalse("unsaved key passes through", key(s, KeyEvent.KEYCODE_5));
        assertNull(next(s));
        // Movies opens Home, which is expected to click the movie tab on its own shortly after it
        // starts.
        assertTrue(key(s, KeyEvent.KEYCODE_1));
        assertEquals(HomeActivity.class.getName(), next(s).getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final boolean[] clicked = {false};
        // The listener is replaced before the delayed click fires, so the test sees the click
        // without the movie flow opening.
        home.findViewById(R.id.ly_movie).setOnClickListener(v -> clicked[0] = true);
        // 600 ms on the app clock is long enough for the pending tab click.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(clicked[0]);
    }

    @Test
    public void aMovieOpensItsDescriptionWhereBackAsksAndOnlyYesClosesWhileAFailedPosterRetriesOnce() throws Exception {
        // Home comes up signed in as user 1001, with the data file's catalogue loaded and no
        // notice dialog over it.
        HomeActivity home = Panel.home();
        home.findViewById(R.id.ly_movie).performClick();
        // The first pick chooses a category and the second a movie, which opens the description
        // dialog.
        pick(0);
        pick(0);
        Dialog description = ShadowDialog.getLatestDialog();
        assertEquals("A noble family fights for a desert planet.", ((TextView) description.findViewById(R.id.desc_text)).getText().toString());
        ImageView logo = description.findViewById(R.id.desc_logo);
        // The test reads the tag "r" as a sign that the first poster load failed and a retry has
        // started.
        Panel.until(() -> "r".equals(logo.getTag()));
        assertFalse("first failure: a retry, not the placeholder", R.drawable.poster_none == shadowOf(logo.getDrawable()).getCreatedFromResId());
        // Three seconds later the retry has also failed, and only then is the placeholder drawable
        // set, so a poster is retried once.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Panel.until(() -> R.drawable.poster_none == shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.poster_none, shadowOf(logo.getDrawable()).getCreatedFromResId());
        // "No" comes first, because it must leave the description open for the "yes" round.
        for (int id : new int[] {R.id.mv_xd_no, R.id.mv_xd_yes}) {
            // Both down and up are sent, because the dialog acts on back only once the key is
            // released.
            description.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            description.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            ShadowDialog.getLatestDialog().findViewById(id).performClick();
            idle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(id == R.id.mv_xd_no, description.isShowing());
        }
        // Clears Glide's shared instance so that later tests start with a fresh image loader.
        Glide.tearDown();
    }

    @Test
    public void homeListsTheCatalogueAndOpensAChannelsGuideAndStreamAndSettings() throws Exception {
        HomeActivity home = Panel.home();
        home.findViewById(R.id.ly_live).performClick();
        // Live tab, then category 1, channel 0 and option 1, which starts the programme guide.
        pick(1);
        pick(0);
        pick(1);
        Activity guide = Robolectric.buildActivity(CatchUpActivity.class, next(home)).setup().get();
        // The guide's only content child is the programme list, and its second row ends with
        // "Final".
        ListView programmes = (ListView) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(programmes.getAdapter().getItem(1).toString().endsWith("Final"));
        home.findViewById(R.id.ly_live).performClick();
        pick(1);
        pick(0);
        // Option 0 plays the channel instead. The space in the channel name is percent-encoded in
        // the stream URL.
        pick(0);
        assertEquals("https://portal.streamhub.example/live/Sport%201", next(home).getStringExtra("url"));
        home.findViewById(R.id.ly_series).performClick();
        pick(1);
        // An empty category shows a toast instead of a list.
        assertEquals("Nothing in Comedy yet.", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) home.findViewById(R.id.ly_live).getParent()).getChildAt(4).performClick();
        // The fifth child of the tab row opens Settings.
        assertEquals(SettingActivity.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void screensGetTheirPartsAndTheHubKeepsPortalLinksInside() {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        ViewGroup content = c.get().findViewById(android.R.id.content);
        c.pause().resume();
        // After a pause and resume the content still has exactly two children, so the parts Home
        // adds are not added twice.
        assertEquals(2, content.getChildCount());
        content.findViewWithTag("mv_catch").performClick();
        // The parts are found by tag. The catch-up intent is kept, and the hub is built from it
        // further down.
        Intent hubIntent = next(c.get());
        content.findViewWithTag("mv_sport").performClick();
        Activity sports = Robolectric.buildActivity(aaaaaaaaaaSportList.class, next(c.get())).setup().get();
        // The sports list hides the status bar, so it runs fullscreen.
        assertTrue((sports.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

        Activity hub = Robolectric.buildActivity(CatchHub.class, hubIntent).setup().get();
        WebView web = (WebView) ((ViewGroup) hub.findViewById(android.R.id.content)).getChildAt(0);
        // The hub's first page is the portal base returned by mURL.mBaseURl("").
        assertEquals(mURL.mBaseURl(""), shadowOf(web).getLastLoadedUrl());
        ContactClient client = (ContactClient) shadowOf(web).getWebViewClient();
        // false keeps a link inside the WebView. Both portal hosts stay inside, while any other
        // host returns true and goes out as a view intent carrying that address.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://portal.vistatv.example/mv_search.html"));
        assertFalse(client.shouldOverrideUrlLoading(web, mURL.mBaseURl("mv_search.html")));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/a"));
        assertEquals("https://other.example/a", next(hub).getDataString());
        // The host must match as a whole: a host that only starts with the portal host is treated
        // as outside.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://portal.vistatv.example.other.example/a"));
    }
}
