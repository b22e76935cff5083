package com.calderex.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.Player;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Runnable that re-opens a stream which has not reached READY some seconds
 *  after it started or stalled, either by re-preparing the player or by
 *  calling the player activity's launch method again. */
public class Wd implements Runnable {
    public static Handler h;
    public static Wd      cur;
    public static String  url;
    public static int     retries;
    private static final int MAX_RETRIES = 3;
    
    Object target;
    String methodName;

    public Wd(Object t, String m) {
        target     = t;
        methodName = m;
    }

    /** Called with a listener whose outer instance is the player activity and
     *  the playback state it saw. On READY (3) it cancels a pending retry; on
     *  IDLE/BUFFERING (1/2) it schedules one re-open, at most 3 per URL. */
    public static void st(Object target, int state, String launchMethodName) {
        try {
            // this$0 exists only on non-static inner classes. Any other listener throws here, and
            // the whole call is ignored.
            Field outerField = target.getClass().getDeclaredField("this$0");
            outerField.setAccessible(true);
            Object playerActivity = outerField.get(target);
            if (state == Player.STATE_READY) { // cancel any pending retry
                if (cur != null) { h.removeCallbacks(cur); cur = null; }
                retries = 0;
                return;
            }
            if (state != Player.STATE_BUFFERING && state != Player.STATE_IDLE) return;
            // Only one retry can be pending. Further stalls before it runs are ignored.
            if (cur != null) return;
            String u = getContentUrl(playerActivity);
            // Activities without a content_url share the key "vod", so their retries share one
            // count.
            if (u == null) u = "vod";
            // retries is reset only by READY or by a new URL, not by a retry running.
            if (!u.equals(url)) { url = u; retries = 0; }
            if (retries >= MAX_RETRIES) return;
            // Longer delay for prepare-based retries.
            boolean isPrepare = "prepare".equals(launchMethodName);
            long delay = isPrepare ? 15000L : 7000L;
            if (h == null) h = new Handler(Looper.getMainLooper());
            cur = new Wd(playerActivity, launchMethodName);
            h.postDelayed(cur, delay);
        } catch (Throwable ignored) {}
    }

    // Reads the activity's content_url field reflectively.
    static String getContentUrl(Object obj) {
        try {
            Field f = obj.getClass().getDeclaredField("content_url");
            f.setAccessible(true);
            return (String) f.get(obj);
        } catch (Throwable t) {
            return null;
        }
    }

    @Override public void run() {
        // Cleared first so the next stall can schedule a retry, even if this run returns early or
        // throws.
        cur = null;
        try {
            Activity a = (Activity) target;
            if (a.isFinishing()) return;
            Class<?> uiClass = a.getClass();
            Field f = uiClass.getDeclaredField("player");
            f.setAccessible(true);
            Player p = (Player) f.get(a);
            if (p == null) return;
            if (p.getPlaybackState() == Player.STATE_READY) return; // recovered – don't restart
            retries++;
            if ("prepare".equals(methodName)) {
                // The position is kept across stop() so the re-prepare resumes where playback
                // stalled.
                long pos = p.getCurrentPosition();
                p.stop();
                p.seekTo(pos);
                p.prepare();
            } else {
                String u = getContentUrl(a);
                if (u == null) return;
                // The launch method must be static and take (activity class, String). It is
                // invoked with a null receiver.
                Method m = uiClass.getDeclaredMethod(methodName, uiClass, String.class);
                m.setAccessible(true);
                m.invoke(null, a, u);
            }
        } catch (Throwable ignored) {}
    }
}
