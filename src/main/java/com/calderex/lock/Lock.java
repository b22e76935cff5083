/*
 * Decides whether categories with adult-sounding names are hidden, using flags kept in a private
 * preferences file. Sync fetches the lock flag and key on a background thread and stores them;
 * hide() combines that lock with a local unlock flag, and apply() caches the result in sHide.
 * filter() reads preferences on every call and builds a new list, while strip() edits a list in
 * place using only the cached sHide, so init() or apply() must run first for strip() to remove
 * anything. openGate() toggles: it re-locks an unlocked device, otherwise it asks for the key and
 * Gate checks it.
 */
package com.calderex.lock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import com.milerix.ultra.helper.PreferenceHelper;
import com.milerix.ultra.models.CategoryModel;
import com.calderex.rem.Cd;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Panel-driven Parental Lock: adult content is hidden by default.
 *
 * It pulls the "lock" + "key" settings from the panel and hides every
 * adult-named category. To show the adult content a user must enter the
 * key set in the panel. Entering it stores an on-device flag, so the app
 * keeps showing everything until it is locked again.
 * Every entry point is try/catch wrapped.
 */
public class Lock {

    /**
     * Preferences file for all three keys used here: parental_lock, parental_unlocked and
     * parental_key.
     */
    static final String PREF = "marvel_prefs";
    /**
     * Volatile because Sync writes it through apply() on its worker thread while strip() reads it
     * elsewhere; it starts false, so strip() removes nothing until apply() has run.
     */
    public static volatile boolean sHide;

    /** Adult-name heuristic. */
    public static boolean isAdult(String name) {
        try {
            if (name == null) return false;
            // Lowercasing makes the test case-insensitive, e.g. "XXX Movies" becomes "xxx movies"
            // and matches "xxx"; plain substring tests mean any name containing a fragment is
            // treated as adult.
            String n = name.toLowerCase();
            return n.contains("xxx") || n.contains("adult") || n.contains("porn")
                    || n.contains("18+") || n.contains("+18") || n.contains("18 +")
                    || n.contains("erotic") || n.contains("nsfw") || n.contains("playboy")
                    || n.contains("hustler") || n.contains("brazzers") || n.contains("adults")
                    || n.contains("for adult") || n.contains("xx ") || n.contains("mature")
                    || n.contains("hentai") || n.contains("sexy") || n.contains("sex ")
                    || n.contains("onlyfans");
        } catch (Throwable t) { return false; }
    }

    public static boolean hide(Context c) {
        // Any failure reading preferences falls back to hiding.
        try {
            SharedPreferences p = c.getSharedPreferences(PREF, Context.MODE_PRIVATE);
            // The lock defaults to on before any successful sync. Example: lock true and unlocked
            // false gives true (hide); once unlocked is true the result is false.
            boolean lock = p.getBoolean("parental_lock", true);
            boolean unlocked = p.getBoolean("parental_unlocked", false);
            return lock && !unlocked;
        } catch (Throwable t) { return true; }
    }

    /** Return a copy of the list without adult CategoryModel entries. */
    public static List filter(List list, Context c) {
        try {
            // A null list comes back as null, and when nothing is hidden the same list instance is
            // returned rather than a copy.
            if (list == null) return list;
            if (!hide(c)) return list;
            ArrayList out = new ArrayList();
            for (Object o : list) {
                // Only CategoryModel elements are tested; elements of any other type are kept.
                if (o instanceof CategoryModel && isAdult(((CategoryModel) o).getName())) continue;
                out.add(o);
            }
            return out;
        } catch (Throwable t) { return list; }
    }

    /** Remove adult CategoryModel entries from a list IN PLACE. */
    public static void strip(List names) {
        try {
            if (names == null) return;
            if (!sHide) return;
            // Walking from the end means removing index i never shifts the indices still to be
            // visited.
            for (int i = names.size() - 1; i >= 0; i--) {
                Object o = names.get(i);
                if (o instanceof CategoryModel && isAdult(((CategoryModel) o).getName())) names.remove(i);
            }
        } catch (Throwable t) { }
    }

    /** Refresh sHide from the panel's Lock settings + any saved unlock. */
    public static void apply(Context c) {
        try { sHide = hide(c); } catch (Throwable t) { }
    }

    /** Applies the saved policy, then fetches panel settings in the background. */
    public static void init(Context c) {
        try {
            apply(c);
            // The stored policy is applied first so sHide is usable at once; Sync calls apply()
            // again after the network result arrives.
            sync(c);
        } catch (Throwable t) { }
    }

    public static void sync(Context c) {
        try {
            new Thread(new Sync(c)).start();
        } catch (Throwable t) { }
    }

    /** Tap-to-unlock: correct key -> unlock; already unlocked -> re-lock. */
    public static void openGate(final Context c) {
        try {
            // A second tap on an unlocked device clears the flag and recomputes sHide instead of
            // showing the dialog.
            if (isUnlocked(c)) {
                setUnlocked(c, false);
                apply(c);
                toast(c, "Adult content locked again. Reopen the section to apply.");
                return;
            }
            // The expected key is read once when the dialog opens, so a sync finishing while it is
            // open does not change what Gate compares against.
            final String expected = key(c);
            final EditText et = new EditText(c);
            Cd.edit(et);
            et.setHint("Enter parental key");
            Cd.skin(new AlertDialog.Builder(c)
                    .setTitle("Parental Lock")
                    .setMessage("Enter the key to show adult content.")
                    .setView(et)
                    .setPositiveButton("Unlock", new Gate(c, et, expected))
                    .setNegativeButton("Cancel", null)
                    .show());
        } catch (Throwable t) { }
    }

    public static boolean isUnlocked(Context c) {
        try { return c.getSharedPreferences(PREF, Context.MODE_PRIVATE).getBoolean("parental_unlocked", false); }
        catch (Throwable t) { return false; }
    }

    public static void setUnlocked(Context c, boolean v) {
        try { c.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putBoolean("parental_unlocked", v).apply(); }
        catch (Throwable t) { }
    }

    public static String key(Context c) {
        try { return c.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString("parental_key", ""); }
        catch (Throwable t) { return ""; }
    }

    public static void toast(Context c, String m) {
        try { Toast.makeText(c, m, Toast.LENGTH_LONG).show(); } catch (Throwable t) { }
    }

    /** Fetches the panel's lock settings for this device and stores them. */
    public static final class Sync implements Runnable {
        public final Context c;

        public Sync(Context c) {
            this.c = c;
        }

        @Override
        public void run() {
            HttpURLConnection con = null;
            try {
                String mac = new PreferenceHelper(c).getSharedPreferenceMacAddress();
                // A null identifier is sent as an empty value, and the value is URL-encoded before
                // being appended to the query.
                String api = "https://portal.stellartv.example/api/parental.php?mac=" + URLEncoder.encode(mac == null ? "" : mac, "UTF-8");
                con = (HttpURLConnection) new URL(api).openConnection();
                con.setConnectTimeout(8000); con.setReadTimeout(8000);
                con.setRequestProperty("User-Agent", "StellarTV-App");
                InputStream in = con.getInputStream();
                // The \A delimiter makes next() return the whole stream as one token; an empty
                // body gives "", which the JSONObject constructor rejects, so the catch keeps the
                // stored settings.
                Scanner s = new Scanner(in, "UTF-8"); s.useDelimiter("\\A");
                String body = s.hasNext() ? s.next() : ""; s.close();
                JSONObject j = new JSONObject(body);
                // Missing fields default to lock on and an empty key.
                boolean lock = j.optBoolean("lock", true);
                String key = j.optString("key", "");
                c.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit()
                    .putBoolean("parental_lock", lock)
                    .putString("parental_key", key).apply();
                // Recomputes sHide from the new values; parental_unlocked is left untouched, so an
                // earlier unlock survives a sync.
                Lock.apply(c);
            } catch (Throwable t) { /* offline: keep last-known policy */ }
            finally { if (con != null) con.disconnect(); }
        }
    }

    public static final class Gate implements DialogInterface.OnClickListener {
        final Context c;
        final EditText et;
        final String expected;
        public Gate(Context ctx, EditText e, String exp) { c = ctx; et = e; expected = exp; }

        @Override
        public void onClick(DialogInterface d, int w) {
            try {
                // Surrounding whitespace is trimmed, so " 1234 " matches a stored "1234".
                String k = String.valueOf(et.getText()).trim();
                // An empty stored key rejects every entry, so blank input can never unlock by
                // matching a blank key.
                if (expected != null && expected.length() == 0) { toast(c, "No key set in the panel yet."); return; }
                if (expected != null && k.equals(expected)) {
                    setUnlocked(c, true); apply(c);
                    toast(c, "\u2713 Unlocked. Restart the app (or reopen the section) to see all content.");
                } else toast(c, "\u2717 Wrong key.");
            } catch (Throwable t) { }
        }
    }
}
