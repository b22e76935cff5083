/*
 * Robolectric tests that drive real screens with the panel's answers set through Panel. Each test
 * sets an answer with Panel.data, builds activities or runs jobs, and waits with Panel.until for
 * work done off the test's path. It then checks dialogs, views, notifications and preferences.
 * Setup stores a MAC in marvel_prefs before every test, and tests that rely on the static flags
 * Notice.shown and Ctl.shown reset them first.
 */
package com.calderex.rem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calderex.lock.Lock;
import com.calderex.notice.Notice;
import com.marvel4k.app.Panel;
import com.marvel4k.app.R;
import com.marvel4k.app.StartTest;
import com.milerix.ultra.activities.HomeActivity;
import com.milerix.ultra.activities.LoginActivity;
import com.milerix.ultra.activities.MainActivity;
import com.milerix.ultra.activities.ReminderTest;
import com.milerix.ultra.activities.SettingActivity;
import com.renvavo.niceibo.activity.aaaaaaaaaaSportList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PanelJobsTest {
    /**
     * The same MAC keys the user record and the parental entry in the lock test, so the sign-in
     * there picks up that entry's key.
     */
    static final String MAC = "00:1A:79:00:00:02";
    Application app;

    @Before
    public void panel() throws Exception {
        Panel.route();
        app = RuntimeEnvironment.getApplication();
        // Stored before each test so code reading mac_address, such as PreferenceHelper, finds
        // this device.
        app.getSharedPreferences("marvel_prefs", 0).edit().putString("mac_address", MAC).apply();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void noticeShowsOnTheFirstHomeAndAgainOnlyWhenItRepeats() throws Exception {
        String notice = "{\"notice\":{\"id\":7,\"repeat\":0,\"title\":\"Hello\",\"message\":\"Hi <b>all</b>\","
                + "\"amount\":\"5\",\"currency\":\"USD\",\"btn_text\":\"Renew\",\"btn_link\":\"mv://sports\"}}";
        Panel.data(notice);
        // Reset so the notice can show on this test's first Home even if an earlier test already
        // set it.
        Notice.shown = false;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The dialog does not exist right after setup, so the test waits until one is showing.
        Panel.until(() -> latest() != null && latest().isShowing());
        Dialog d = latest();
        assertEquals("Hello", text(d, R.id.marvel_n_title));
        // The price line joins amount and currency: 5 and USD become 💰 5 USD.
        assertEquals("💰 5 USD", text(d, R.id.marvel_n_price));
        assertEquals("Renew", text(d, R.id.marvel_n_action));
        d.findViewById(R.id.marvel_n_action).performClick();
        assertEquals(aaaaaaaaaaSportList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(d.isShowing());
        // Shown dialogs are counted instead of reading the latest, since a notice that is not
        // shown leaves the latest unchanged.
        int shown = ShadowDialog.getShownDialogs().size();
        new Notice.Fetch(home).run();
        assertEquals("a one-shot notice is not shown again", shown, ShadowDialog.getShownDialogs().size());
        // With repeat 1 the same notice id is shown again, adding exactly one dialog.
        Panel.data(notice.replace("\"repeat\":0", "\"repeat\":1"));
        new Notice.Fetch(home).run();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void inboxNotifiesNewIdsOnlyAndTheTapOpensTheLinkOnHome() throws Exception {
        // Inbox item 3 carries a link; item 5 has none.
        String three = "{\"id\":3,\"title\":\"Offer\",\"msg\":\"a\",\"link\":\"mv://sports\"}";
        Panel.data("{\"inbox\":[" + three + ",{\"id\":5,\"title\":\"News\",\"msg\":\"b\"}]}");
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The broadcast to Mvp starts the inbox check. Both items are new, so two notifications
        // follow and last becomes 5, the highest id.
        app.sendBroadcast(new Intent(app, Mvp.class));
        Panel.until(() -> shadowOf(nm).getAllNotifications().size() == 2);
        assertEquals(5, app.getSharedPreferences("mv_push", 0).getLong("last", 0));
        // The second inbox repeats 3 and 5 and adds 6. Only 6 is above last, so one notification
        // is added and last moves to 6.
        Panel.data("{\"inbox\":[" + three + ",{\"id\":5},{\"id\":6,\"title\":\"New\",\"msg\":\"c\"}]}");
        app.sendBroadcast(new Intent(app, Mvp.class));
        Panel.until(() -> app.getSharedPreferences("mv_push", 0).getLong("last", 0) == 6);
        assertEquals(3, shadowOf(nm).getAllNotifications().size());
        // Notifications are posted under the inbox id, so id 3 finds the Offer item.
        Notification offer = shadowOf(nm).getNotification(3);
        assertEquals("Offer", shadowOf(offer).getContentTitle());
        Intent tap = shadowOf(offer.contentIntent).getSavedIntent();
        // The tap opens MainActivity, not the link's screen; the link is followed once Home is
        // created, which the next lines check.
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(aaaaaaaaaaSportList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void controlAppliesTheCacheThenTheFetchAndShowsMaintenanceOnce() throws Exception {
        Ctl.shown = false;
        // Cached flags in mv_ctl hide series and catch-up as soon as Home is set up, before the
        // fetch answers.
        app.getSharedPreferences("mv_ctl", 0).edit().putString("j", "{\"f_series\":0,\"f_catchup\":0}").apply();
        String control = "{\"maint\":1,\"maint_msg\":\"Back soon\",\"f_live\":0}";
        Panel.data("{\"control\":" + control + "}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.GONE, home.findViewById(R.id.ly_series).getVisibility());
        assertEquals(View.GONE, home.getWindow().getDecorView().findViewWithTag("mv_catch").getVisibility());
        // f_live 0 arrives only with the fetch, so the test waits for it; movies, off in neither
        // set, stays visible.
        Panel.until(() -> home.findViewById(R.id.ly_live).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ly_movie).getVisibility());
        // The fetched control replaces the cache; spaces are removed on both sides so only the
        // content is compared.
        assertEquals(control.replace(" ", ""), app.getSharedPreferences("mv_ctl", 0).getString("j", "").replace(" ", ""));
        AlertDialog maint = (AlertDialog) latest();
        assertEquals("Back soon", shadowOf(maint).getMessage().toString());
        int shown = ShadowDialog.getShownDialogs().size();
        // Applying the same control again must not show a second maintenance dialog.
        Ctl.apply(home, control);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // The maintenance dialog's button finishes Home once the main looper has run the posted
        // work.
        maint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void updateCheckShowsAvailableUpToDateOrTheError() throws Exception {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Code 13 against the installed 1.2 counts as available. The message names both versions,
        // and the dialog shows the aftv code, the steps and the change log.
        Panel.data("{\"update\":{\"code\":13,\"name\":\"1.3\",\"aftv\":\"482913\",\"log\":\"Faster\"}}");
        assertEquals("Update available", check(s));
        Dialog d = Upd.currentDialog;
        assertEquals("Version v1.3 is ready.\nYou have v1.2", text(d, R.id.mv_ud_msg));
        assertEquals("482913", text(d, R.id.mv_ud_code));
        assertEquals(View.VISIBLE, d.findViewById(R.id.mv_ud_steps).getVisibility());
        assertEquals("What's new:\nFaster", text(d, R.id.mv_ud_log));
        // Code 12 matches the installed version, so the dialog says up to date and hides the code
        // section.
        Panel.data("{\"update\":{\"code\":12,\"name\":\"1.2\"}}");
        assertEquals("Nimbus is up to date", check(s));
        assertEquals(View.GONE, Upd.currentDialog.findViewById(R.id.mv_ud_codewrap).getVisibility());
        String url = System.getProperty("panel.url");
        // With the panel URL pointed at an address where the request fails, the check ends on the
        // error dialog, titled Check for updates. The finally block restores the URL for later
        // tests.
        System.setProperty("panel.url", "http://127.0.0.1:9");
        try {
            assertEquals("Check for updates", check(s));
        } finally {
            System.setProperty("panel.url", url);
        }
    }

    // Settings' "Check for updates": the checking dialog, then the one that replaces it.
    static String check(SettingActivity s) throws Exception {
        // Row 0 of Settings' list.
        ReminderTest.entry(s, 0);
        assertEquals("Checking for updates", text(Upd.currentDialog, R.id.mv_ud_title));
        Dialog checking = Upd.currentDialog;
        // Waits for Upd to replace the checking dialog, which must then be dismissed.
        Panel.until(() -> Upd.currentDialog != checking);
        assertFalse(checking.isShowing());
        return text(Upd.currentDialog, R.id.mv_ud_title);
    }

    @Test
    public void lockHidesAdultCategoriesOnHomeUntilTheSignedInMacsKeyUnlocksAndASecondTapLocks() throws Exception {
        HomeActivity home = Panel.home();
        // The signed-in MAC's entry locks with key 4321; the default entry locks with an empty
        // key.
        Panel.data("{\"users\":{\"demo\":{\"pass\":\"demo123\",\"user_id\":\"1001\",\"mac\":\"" + MAC + "\"}},"
                + "\"parental\":{\"" + MAC + "\":{\"lock\":true,\"key\":\"4321\"},\"default\":{\"lock\":true,\"key\":\"\"}}}");
        // the sync that the app started may still be writing
        Panel.until(() -> !Thread.getAllStackTraces().values().stream().anyMatch(t -> Arrays.toString(t).contains("Lock$Sync")));
        Lock.setUnlocked(app, false);
        // A MAC with no entry of its own makes Sync use the default entry, whose empty key the
        // gate reports as not set.
        app.getSharedPreferences("marvel_prefs", 0).edit().putString("mac_address", "other").apply();
        new Lock.Sync(app).run();
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("No key set in the panel yet.", gate(s, ""));
        // While locked, Home's Live TV list leaves out the adult category.
        assertEquals(List.of("News", "Sports"), live(home));
        // sign-in syncs the lock for the user's own MAC
        StartTest.signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "demo", "demo123");
        // LoginActivity.answer calls Lock.sync after saving the MAC, so the test waits until the
        // key for that MAC has arrived.
        Panel.until(() -> Lock.key(app).equals("4321"));
        assertEquals("✗ Wrong key.", gate(s, "1234"));
        // The typed key is accepted with surrounding spaces, so the gate trims what is typed.
        assertEquals("✓ Unlocked. Restart the app (or reopen the section) to see all content.", gate(s, " 4321 "));
        assertEquals(List.of("News", "Sports", "XXX Adult"), live(home));
        // Opening the gate while unlocked locks again, with no key typed.
        Lock.openGate(s);
        assertFalse(Lock.isUnlocked(app));
        assertEquals(2, live(home).size());
    }

    // Home's Live TV: the categories it lists.
    static List<CharSequence> live(HomeActivity home) {
        // Tapping Live TV opens a list dialog whose items are the categories shown.
        home.findViewById(R.id.ly_live).performClick();
        return Arrays.asList(shadowOf((AlertDialog) latest()).getItems());
    }

    // Settings' "Parental lock": types the key and taps Unlock.
    static String gate(SettingActivity s, String key) {
        // Row 1 of Settings' list; its dialog's view is the key field.
        ReminderTest.entry(s, 1);
        AlertDialog d = (AlertDialog) latest();
        ((EditText) shadowOf(d).getView()).setText(key);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the tap posted, so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
