/*
 * Signs a user in against the panel and makes them the app's current user. signIn checks the two
 * fields and starts SignIn on a worker thread. SignIn calls the login endpoint, turns any failure
 * into a null answer and always posts Answer back to the main thread. There answer either shows a
 * message or stores user_id and mac_address in marvel_prefs, the values BaseActivity and
 * PreferenceHelper read later, before MainActivity is started.
 */
package com.milerix.ultra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calderex.lock.Lock;
import com.calderex.rem.Cd;
import com.marvel4k.app.R;
import com.milerix.ultra.apps.BaseActivity;
import com.milerix.ultra.utils.Utils;
import com.renvavo.niceibo.mURL;

import org.json.JSONObject;

import java.net.URLEncoder;

/** Sign-in with the panel's user name and password; the signed-in user goes on to the launcher. */
public class LoginActivity extends BaseActivity {
    EditText user;
    EditText pass;
    TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        user = findViewById(R.id.login_user);
        pass = findViewById(R.id.login_pass);
        message = findViewById(R.id.login_msg);
        Cd.edit(user);
        Cd.edit(pass);
    }

    public void signIn(View v) {
        // The user name is trimmed but the password is not, so a password's leading or trailing
        // spaces are sent as typed.
        String u = user.getText().toString().trim(), p = pass.getText().toString();
        if (u.isEmpty() || p.isEmpty()) {
            message.setText("Enter your user name and password.");
            return;
        }
        message.setText("Signing in…");
        new Thread(new SignIn(this, u, p)).start();
    }

    // The panel's answer (null when unreachable), on the main thread: an error, or the account saved and
    // the launcher opened.
    void answer(JSONObject o) {
        if (o == null) {
            message.setText("Could not reach the server. Please try again.");
            return;
        }
        // Only the presence of user_id counts as success; any other answer shows the panel's error
        // text, or the default when the answer has none.
        if (!o.has("user_id")) {
            message.setText(o.optString("error", "Sign-in failed."));
            return;
        }
        // apply() updates the in-memory preferences at once and writes to disk later, so the
        // MainActivity started below already reads the new user_id in BaseActivity.onCreate.
        getSharedPreferences("marvel_prefs", MODE_PRIVATE).edit().putString("user_id", o.optString("user_id"))
                .putString("mac_address", o.optString("mac")).apply();
        // The parental lock follows this MAC's panel entry now, not the one synced at the app's start.
        Lock.sync(this);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    static final class SignIn implements Runnable {
        final LoginActivity a;
        final String user;
        final String pass;

        SignIn(LoginActivity a, String user, String pass) {
            this.a = a;
            this.user = user;
            this.pass = pass;
        }

        @Override
        public void run() {
            JSONObject o = null;
            try {
                // Both values are URL-encoded as UTF-8, so characters such as & or spaces cannot
                // break the query: a password a b&c is sent as a+b%26c.
                o = Utils.json(mURL.mBaseURl("api/mv_login.php?user=" + URLEncoder.encode(user, "UTF-8")
                        + "&pass=" + URLEncoder.encode(pass, "UTF-8")));
            } catch (Throwable ignored) {
            }
            // Posted even when the request failed, with o null, so the message never stays at the
            // signing-in text.
            a.runOnUiThread(new Answer(a, o));
        }
    }

    static final class Answer implements Runnable {
        final LoginActivity a;
        final JSONObject o;

        Answer(LoginActivity a, JSONObject o) {
            this.a = a;
            this.o = o;
        }

        @Override
        public void run() { a.answer(o); }
    }
}
