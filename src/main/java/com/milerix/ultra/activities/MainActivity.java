/*
 * Decides the app's first screen and fills the local catalogue. Without a stored user_id it hands
 * over to LoginActivity; otherwise the first onResume either skips the download, when Ctl.fresh
 * returns true, or runs Load on a worker thread. Load fetches the user's data, replaces the four
 * Realm tables in one transaction while setting progress text through Cnt, and calls Ctl.mark. It
 * then posts Loaded, which finishes the bar and opens the next screen after a second, or shows a
 * Retry/Exit dialog whose Retry starts load again.
 */
package com.milerix.ultra.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.calderex.loadbar.Cnt;
import com.calderex.loadbar.LoadBar;
import com.calderex.rem.Cd;
import com.calderex.rem.Ctl;
import com.calderex.rem.DelayedOpen;
import com.calderex.rem.ExitClickListener;
import com.marvel4k.app.R;
import com.milerix.ultra.apps.BaseActivity;
import com.milerix.ultra.models.CategoryModel;
import com.milerix.ultra.models.EPGChannel;
import com.milerix.ultra.models.MovieModel;
import com.milerix.ultra.models.SeriesModel;
import com.milerix.ultra.utils.Utils;
import com.renvavo.niceibo.mURL;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

import io.realm.Realm;

/** The launcher: sign-in when no one is signed in, else the loading screen, then Home. */
public class MainActivity extends BaseActivity implements DialogInterface.OnClickListener {
    /**
     * Set on the first onResume and never cleared, so coming back to this screen does not download
     * again; Retry calls load directly and is not blocked by it.
     */
    boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // BaseActivity.onCreate reads user_id from marvel_prefs, and it is null until a sign-in
        // has stored one.
        if (user_id == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once, after super.onResume(), where Life has attached the loading bar.
        if (started || isFinishing()) return;
        started = true;
        if (!Ctl.fresh(this)) load();
    }

    void load() {
        new Thread(new Load(this)).start();
    }

    // Retry on the failure dialog.
    @Override
    public void onClick(DialogInterface d, int which) {
        load();
    }

    void failed() {
        try {
            Cd.skin(new AlertDialog.Builder(this).setTitle("Could not load your channels")
                    .setMessage("Check your connection and try again.").setCancelable(false)
                    .setPositiveButton("Retry", this).setNegativeButton("Exit", new ExitClickListener(this)).show());
        } catch (Throwable ignored) {}
    }

    /** Replaces the stored catalogue with the panel's, showing the counts on the loading bar as they come. */
    static final class Load implements Runnable, Realm.Transaction {
        final MainActivity a;
        JSONObject data;

        Load(MainActivity a) { this.a = a; }

        @Override
        public void run() {
            try {
                Cnt.set(null);
                data = Utils.json(mURL.mBaseURl("api/mv_data.php?uid=" + a.user_id));
                // A panel error becomes an IOException so it takes the same failure path as a
                // network or parse error.
                if (data.has("error")) throw new IOException(data.optString("error"));
                // If execute throws, Realm cancels the transaction, so the old catalogue stays in
                // place and the catch below shows the failure dialog.
                a.realm.executeTransaction(this);
                // Marked only after the transaction has committed.
                Ctl.mark(a);
                // On the next frame, after the bar has shown the last count.
                a.getWindow().getDecorView().postOnAnimation(new Loaded(a, true));
            } catch (Throwable t) {
                Cnt.set(null);
                a.runOnUiThread(new Loaded(a, false));
            }
        }

        @Override
        public void execute(Realm r) {
            r.delete(CategoryModel.class);
            r.delete(EPGChannel.class);
            r.delete(MovieModel.class);
            r.delete(SeriesModel.class);
            // optJSONArray gives null for a missing key, so an answer without one of the four
            // arrays throws here and cancels the whole replacement.
            JSONArray l = data.optJSONArray("categories");
            for (int i = 0; i < l.length(); i++) r.insert(new CategoryModel(l.optJSONObject(i)));
            l = data.optJSONArray("channels");
            for (int i = 0; i < l.length(); i++) r.insert(new EPGChannel(l.optJSONObject(i)));
            // Counts accumulate. With 120 channels, 40 movies and 15 series the text goes from
            // Loaded 120 channels to Loaded 120 channels, 40 movies, then to Loaded 120 channels,
            // 40 movies, 15 series. Categories are not counted.
            String count = "Loaded " + l.length() + " channels";
            Cnt.set(count);
            l = data.optJSONArray("movies");
            for (int i = 0; i < l.length(); i++) r.insert(new MovieModel(l.optJSONObject(i)));
            Cnt.set(count += ", " + l.length() + " movies");
            l = data.optJSONArray("series");
            for (int i = 0; i < l.length(); i++) r.insert(new SeriesModel(l.optJSONObject(i)));
            Cnt.set(count + ", " + l.length() + " series");
        }
    }

    // On the main thread: the bar to 100% and Home after 1 s, as Ctl.fresh does; or the failure dialog.
    static final class Loaded implements Runnable {
        final MainActivity a;
        final boolean ok;

        Loaded(MainActivity a, boolean ok) {
            this.a = a;
            this.ok = ok;
        }

        @Override
        public void run() {
            if (!ok) {
                a.failed();
                return;
            }
            LoadBar.finish(a);
            new Handler(Looper.getMainLooper()).postDelayed(new DelayedOpen(a), 1000L);
        }
    }
}
