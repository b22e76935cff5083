/*
 * Tests for the launcher, sign-in and catalogue load against the panel server, with the app's
 * account kept in "marvel_prefs". Before each test the server's data is reset to the file in the
 * repository, because tests empty or replace it. signIn fills both fields, presses the button
 * beside the message, and returns the message once sign-in finishes or the message changes. Other
 * tests reuse it.
 */
package com.marvel4k.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calderex.rem.Guard;
import com.milerix.ultra.activities.HomeActivity;
import com.milerix.ultra.activities.LoginActivity;
import com.milerix.ultra.activities.MainActivity;
import com.renvavo.niceibo.mURL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The app's account store, where sign-in saves user_id and mac_address.
     */
    SharedPreferences account;

    @Before
    public void panel() throws Exception {
        Panel.route();
        Panel.data(Files.readString(Path.of("stubs/panel/data.json")));
        account = RuntimeEnvironment.getApplication().getSharedPreferences("marvel_prefs", 0);
    }

    public static String signIn(LoginActivity a, String user, String pass) throws Exception {
        ((TextView) a.findViewById(R.id.login_user)).setText(user);
        ((TextView) a.findViewById(R.id.login_pass)).setText(pass);
        TextView message = a.findViewById(R.id.login_msg);
        ((ViewGroup) message.getParent()).getChildAt(2).performClick();
        // On a 10 s timeout the returned text is still "Signing in…".
        Panel.until(() -> a.isFinishing() || !message.getText().toString().equals("Signing in…"));
        return message.getText().toString();
    }

    @Test
    public void theLauncherSignsInAUserWithBothFieldsAndTheRightPassword() throws Exception {
        // The app replaces the JVM's default uncaught-exception handler with Guard.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof Guard);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = (LoginActivity) Panel.next(main);
        // With no stored user, the launcher hands over to login and finishes itself.
        assertTrue(main.isFinishing());
        login.getWindow().getDecorView().findViewWithTag("mv_trial").performClick();
        assertEquals(mURL.weblink, shadowOf(login).getNextStartedActivity().getDataString());
        // Each failed attempt leaves login open, with the reason shown in the message.
        assertEquals("Enter your user name and password.", signIn(login, "demo", ""));
        assertEquals("Wrong user name or password.", signIn(login, "demo", "demo"));
        signIn(login, "demo", "demo123");
        // A correct sign-in stores the user id and the panel's MAC, and then login opens the
        // launcher again.
        assertEquals("1001", account.getString("user_id", null));
        assertEquals("00:1A:79:00:00:01", account.getString("mac_address", null));
        assertTrue(Panel.next(login) instanceof MainActivity);
    }

    @Test
    public void aSignedInLauncherLoadsWithItsCountsOpensHomeAndSkipsTheLoadWithinSixHours() throws Exception {
        account.edit().putString("user_id", "1001").apply();
        // frames only as the clock moves, as on a device
        ShadowChoreographer.setPaused(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Panel.next(main) instanceof HomeActivity);
        // The counts come from the catalogue in the data file.
        assertEquals("Loaded 3 channels, 2 movies, 1 series", ((TextView) main.findViewById(R.id.mv_prog_txt)).getText().toString());
        assertEquals(100, ((ProgressBar) main.findViewById(R.id.mv_prog)).getProgress());
        // With the panel emptied, a second start within six hours must still reach Home within 1
        // s, which it can only do by skipping the load.
        Panel.data("{}");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedLoadAsksAndRetryLoadsAgain() throws Exception {
        account.edit().putString("user_id", "1001").apply();
        // An empty panel makes the load fail, so the launcher asks instead of opening Home.
        Panel.data("{}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Panel.until(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Could not load your channels", shadowOf(d).getTitle().toString());
        // The data is restored before Retry, so the second load succeeds.
        Panel.data(Files.readString(Path.of("stubs/panel/data.json")));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Panel.next(main) instanceof HomeActivity);
    }
}
