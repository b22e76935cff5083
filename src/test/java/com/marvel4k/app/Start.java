/*
 * Runs a full start of a fresh app against the panel server and prints each screen as text. A run
 * can stop early, either with the login screen printed when sign-in fails or with the loading
 * screen printed when the load fails. show walks an activity's window and then every dialog still
 * showing, and print writes each visible progress bar, text and image at one indent per window.
 */
package com.marvel4k.app;

import android.app.Activity;
import android.app.Dialog;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milerix.ultra.activities.LoginActivity;
import com.milerix.ultra.activities.MainActivity;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The start command (README), not a test: opens a fresh app under Robolectric as a user does (the launcher, sign-in
 * as the data file's first user or -Duser / -Dpass, the load, then Home) against the panel stand-in, and prints
 * what each screen and its dialogs show.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void open() throws Exception {
        // Only a server started by this run gets its data file reset, so the data of a server
        // passed in with -Dpanel.url is kept.
        boolean own = System.getProperty("panel.url") == null;
        Panel.route();
        String data = Files.readString(Path.of("stubs/panel/data.json"));
        if (own) Panel.data(data);
        JSONObject users = new JSONObject(data).getJSONObject("users");
        // By default the first key that the users object yields is used, and that user's password
        // is read from the same file.
        String user = System.getProperty("user", users.keys().next());
        String pass = System.getProperty("pass");
        if (pass == null) pass = users.getJSONObject(user).getString("pass");
        // frames only as the clock moves, as on a device
        ShadowChoreographer.setPaused(true);
        // With no stored user, the launcher opens LoginActivity.
        LoginActivity login = (LoginActivity) Panel.next(Robolectric.buildActivity(MainActivity.class).setup().get());
        ((TextView) login.findViewById(R.id.login_user)).setText(user);
        ((TextView) login.findViewById(R.id.login_pass)).setText(pass);
        show(login);
        TextView message = login.findViewById(R.id.login_msg);
        ((ViewGroup) message.getParent()).getChildAt(2).performClick();
        // Waits up to 2 s for the screen to finish or for the message to move on from "Signing
        // in…".
        Panel.run(() -> login.isFinishing() || !message.getText().toString().equals("Signing in…"), 2000);
        // A failed sign-in prints the login screen with its message and ends the run.
        if (!login.isFinishing()) {
            show(login);
            return;
        }
        Activity main = Panel.next(login);
        ProgressBar bar = main.findViewById(R.id.mv_prog);
        // A full bar means the load succeeded; a dialog means it failed.
        Panel.run(() -> bar.getProgress() == 100 || ShadowDialog.getLatestDialog() != null, 2000);
        show(main);
        // Below 100 the load failed: the screen, with its dialog, has already been printed.
        if (bar.getProgress() < 100) return;
        Activity home = Panel.next(main);
        // the panel's answers come in on background threads: give them two seconds
        Panel.run(() -> false, 2000);
        show(home);
    }

    /**
     * Closed dialogs stay in the shown list, so they are skipped.
     */
    static void show(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName());
        print(a.getWindow().getDecorView(), "  ");
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            System.out.println("  == dialog");
            print(d.getWindow().getDecorView(), "    ");
        }
    }

    static void print(View v, String indent) {
        // Returning here also skips the children of hidden views.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof ProgressBar) System.out.println(indent + "[bar " + ((ProgressBar) v).getProgress() + "%]");
        else if (v instanceof TextView && ((TextView) v).length() > 0) {
            TextView t = (TextView) v;
            // Password fields print one bullet per character, so the password never appears in the
            // output.
            CharSequence text = t.getTransformationMethod() instanceof PasswordTransformationMethod ? "•".repeat(t.length()) : t.getText();
            // Editable fields are marked [field] and clickable texts [button].
            System.out.println(indent + text + (v instanceof EditText ? "  [field]" : v.isClickable() ? "  [button]" : ""));
        }
        else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) System.out.println(indent + "[image]");
        // Children keep the parent's indent, so each window prints as a flat list.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
    }
}
