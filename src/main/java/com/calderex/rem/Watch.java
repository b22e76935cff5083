/*
 * Keeps the sleep timer as one pending main-thread callback. arm reads the absolute close time
 * from "sleep_at", cancels any earlier post and schedules a Watch for that time. run reads the
 * saved time again and, once it has passed, clears it and finishes the activity's task.
 */
package com.calderex.rem;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** The sleep timer: closes the app when the time picked in Ui.sleepPicker comes. */
public class Watch implements Runnable {
    static Handler h;
    static Watch cur;

    final Activity activity;

    Watch(Activity activity) { this.activity = activity; }

    public static void arm(Activity a) {
        try {
            if (h == null) h = new Handler(Looper.getMainLooper());
            if (cur != null) { h.removeCallbacks(cur); cur = null; }
            long at = Rem.sp(a).getLong("sleep_at", 0);
            // 0 or missing means off, so arming then only cancels.
            if (at <= 0) return;
            cur = new Watch(a);
            // A time already past is posted with delay 0.
            h.postDelayed(cur, Math.max(0, at - System.currentTimeMillis()));
        } catch (Throwable ignored) {}
    }

    @Override
    public void run() {
        cur = null;
        try {
            long at = Rem.sp(activity).getLong("sleep_at", 0);
            // Rereads the value, so a timer turned off or moved after this post is honoured; a
            // later time is left to the post that arm made for it.
            if (at <= 0 || at > System.currentTimeMillis()) return;
            // Cleared before closing, so the next launch does not close again straight away.
            Rem.sp(activity).edit().remove("sleep_at").apply();
            activity.finishAffinity();
        } catch (Throwable ignored) {}
    }
}
