/*
 * Watches saved reminders with a single pending main-thread check. start finds the earliest
 * reminder start and posts one Em for that start minus the lead time, cancelling any earlier post.
 * run drops every reminder already due, opens the live stream for those still on air, and then
 * calls start for the next one.
 */
package com.calderex.rem;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

/** EPG reminder monitor: when a reminder falls due, switches to its channel and drops it. */
public class Em implements Runnable {
    /**
     * Static, shared by all screens: at most one Em is pending, and cur lets start cancel it.
     */
    static Handler h;
    static Em cur;

    final Activity activity;

    Em(Activity activity) { this.activity = activity; }

    /** Schedules, on this screen, a check at the next reminder's start less its lead. */
    public static void start(Activity a) {
        try {
            if (h == null) h = new Handler(Looper.getMainLooper());
            if (cur != null) { h.removeCallbacks(cur); cur = null; }
            JSONArray l = Rem.list(a);
            long next = Long.MAX_VALUE;
            // optLong gives 0 for a missing start, which makes such a reminder due at once.
            for (int i = 0; i < l.length(); i++) next = Math.min(next, l.getJSONObject(i).optLong("start"));
            if (next == Long.MAX_VALUE) return;
            // Example: start 1000000 s, lead 1 min: due at (1000000 − 60) × 1000 ms, less now; a
            // past time is posted with delay 0.
            long due = (next - Rem.lead(a) * 60L) * 1000L - System.currentTimeMillis();
            cur = new Em(a);
            h.postDelayed(cur, Math.max(0, due));
        } catch (Throwable ignored) {}
    }

    @Override
    public void run() {
        // This post has fired, so cur no longer names a pending callback.
        cur = null;
        try {
            // The return leaves run without the start call below, so a finishing screen ends the
            // chain until start is called again.
            if (activity.isFinishing()) return;
            long now = Rem.nowSec(), lead = Rem.lead(activity) * 60L;
            JSONArray l = Rem.list(activity);
            for (int i = 0; i < l.length(); i++) {
                JSONObject r = l.getJSONObject(i);
                // Not yet due: its start less the lead is still in the future.
                if (r.optLong("start") - lead > now) continue;
                Rem.remove(activity, r.optString("ch"), r.optLong("start"));
                // A programme that ended while the app was closed is only dropped.
                if (now < r.optLong("stop")) new Gox(activity, "live", Uri.encode(r.optString("ch"))).run();
            }
        } catch (Throwable ignored) {}
        // Also reached after a caught exception, so one bad entry does not stop later checks.
        start(activity);
    }
}
