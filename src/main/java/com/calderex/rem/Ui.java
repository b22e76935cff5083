/*
 * Gathers small UI helpers: resource lookup by name, toasts that may be requested from any thread,
 * relative start times, and two dialogs. The reminders dialog lists the saved reminders, and
 * picking one opens a confirmation whose Remove button deletes it by channel and start. The sleep
 * picker saves an absolute close time as "sleep_at" and calls Watch.arm so the change takes effect
 * at once. Every dialog is styled with Cd.skin after show().
 */
package com.calderex.rem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.calderex.epg.EpgUi;

import org.json.JSONArray;
import org.json.JSONObject;

/** Small UI helpers, the reminders list and the sleep timer picker. */
public class Ui {
    /**
     * Index 0 means off; the picker's items share these indices, so both change together.
     */
    static final int[] SLEEP_MIN = {0, 15, 30, 60, 90, 120};

    /** A resource id by name, or dfl when the app has none by that name. */
    public static int res(Context c, String name, String type, int dfl) {
        try {
            // getIdentifier returns 0 when nothing matches, which is mapped to dfl.
            int id = c.getResources().getIdentifier(name, type, c.getPackageName());
            return id == 0 ? dfl : id;
        } catch (Throwable t) { return dfl; }
    }

    /** Shows a toast on the main thread, from any thread. */
    public static void toast(Context c, String msg) {
        Runnable r = new ToastTask(c, msg);
        // On the main thread the toast shows at once; from any other thread it is posted to the
        // main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }

    /** "in 5 min", "in 2 h 5 min": how long until startSec. */
    public static String rel(long startSec) {
        // Rounds up to whole minutes and never goes below 0: 61 s away gives (61 + 59) / 60 = 2,
        // "in 2 min"; 7500 s gives 125, "in 2 h 5 min"; a past start gives "in 0 min".
        long m = Math.max(0, (startSec - Rem.nowSec() + 59) / 60);
        return m < 60 ? "in " + m + " min" : "in " + m / 60 + " h " + m % 60 + " min";
    }

    /** The saved reminders as a list; picking one offers to remove it. */
    public static void reminders(Activity a) {
        try {
            JSONArray l = Rem.list(a);
            // An empty list shows a toast instead of an empty dialog.
            if (l.length() == 0) { toast(a, "No reminders set."); return; }
            String[] items = new String[l.length()];
            for (int i = 0; i < items.length; i++) {
                JSONObject r = l.getJSONObject(i);
                // Each row shows the time span, the title and the channel, separated by middle
                // dots.
                items[i] = EpgUi.timeSpan(a, r.optLong("start"), r.optLong("stop")) + " · " + r.optString("title") + " · " + r.optString("ch");
            }
            // The parsed list goes to Pick, so a row index finds the same entry that was shown.
            Cd.skin(new AlertDialog.Builder(a).setTitle("Reminders").setItems(items, new Pick(a, l)).setNegativeButton("Close", null).show());
        } catch (Throwable ignored) {}
    }

    /** Off, 15, 30, 60, 90 or 120 minutes: saves when the app is to close. */
    public static void sleepPicker(Activity a) {
        try {
            String[] items = new String[SLEEP_MIN.length];
            items[0] = "Off";
            // Starts at 1 because item 0 is "Off"; index 3, for example, shows "60 min".
            for (int i = 1; i < items.length; i++) items[i] = SLEEP_MIN[i] + " min";
            Cd.skin(new AlertDialog.Builder(a).setTitle("Sleep timer").setItems(items, new Sleep(a)).show());
        } catch (Throwable ignored) {}
    }

    static final class ToastTask implements Runnable {
        final Context c; final String msg;
        ToastTask(Context c, String msg) { this.c = c; this.msg = msg; }
        @Override public void run() {
            try { Toast.makeText(c, msg, Toast.LENGTH_LONG).show(); } catch (Throwable ignored) {}
        }
    }

    // A picked reminder: asks whether to remove it.
    static final class Pick implements DialogInterface.OnClickListener {
        final Activity a; final JSONArray l;
        Pick(Activity a, JSONArray l) { this.a = a; this.l = l; }
        @Override public void onClick(DialogInterface d, int which) {
            // which is the row index, so it matches the entry in the list captured when the dialog
            // was built.
            JSONObject r = l.optJSONObject(which);
            Cd.skin(new AlertDialog.Builder(a).setTitle(r.optString("title"))
                    .setMessage("Remove this reminder?")
                    .setPositiveButton("Remove", new Drop(a, r.optString("ch"), r.optLong("start")))
                    .setNegativeButton("Keep", null).show());
        }
    }

    static final class Drop implements DialogInterface.OnClickListener {
        final Activity a; final String ch; final long start;
        Drop(Activity a, String ch, long start) { this.a = a; this.ch = ch; this.start = start; }
        @Override public void onClick(DialogInterface d, int which) {
            // Removal rereads the saved list and matches channel and start, so a reminder already
            // gone is left alone; the toast shows either way.
            Rem.remove(a, ch, start);
            toast(a, "Reminder removed");
        }
    }

    static final class Sleep implements DialogInterface.OnClickListener {
        final Activity a;
        Sleep(Activity a) { this.a = a; }
        @Override public void onClick(DialogInterface d, int which) {
            // Example: index 2 gives 30, so sleep_at is now plus 1800000 ms; the long multiply
            // cannot overflow.
            int min = SLEEP_MIN[which];
            if (min == 0) Rem.sp(a).edit().remove("sleep_at").apply();
            else Rem.sp(a).edit().putLong("sleep_at", System.currentTimeMillis() + min * 60000L).apply();
            // Arming again after every pick means Off cancels the pending close and a new time
            // replaces the old one.
            Watch.arm(a);
            toast(a, min == 0 ? "Sleep timer off" : "The app closes in " + min + " min");
        }
    }
}
