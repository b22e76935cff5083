package com.calderex.net;

import android.content.Context;

import com.calderex.rem.Ui;

/** Playback error messages shown to the user as toasts.
 *  Every method swallows its own throwables. */
public class Err {
    static int    errorCode;
    static String last;

    /** Returns true when the message differs from the last one seen, so a
     *  repeated identical message is reported only once. */
    public static boolean chk(String msg) {
        try {
            if (msg == null) return false;
            // last starts as null, so the first non-null message always counts as changed.
            boolean changed = !msg.equals(last);
            last = msg;
            return changed;
        } catch (Throwable th) { return false; }
    }

    /** Remembers the player error code that {@link #fail} maps to a hint. */
    public static void code(int c) {
        errorCode = c;
    }

    /**
     * The hint comes from the last code passed to code(). The code is never cleared, so a later
     * failure with no new code repeats the old hint. An unset code (0) or an unmatched one gets
     * the generic message.
     */
    public static void fail(Context ctx) {
        try {
            int c = errorCode;
            String m;
            
            // Upper bounds are exclusive, so 4001–4005 and 3001–3004 match.
            if (c >= 4001 && c < 4006)
                m = "⚠ This device can't decode this video. Try Settings → Decoder Mode.";
            else if (c == 2001 || c == 2002)
                m = "📶 Connection problem. Check your internet or switch on Low Bandwidth Mode in Settings.";
            else if (c >= 3001 && c < 3005)
                m = "⚠ This file is damaged or not supported. Try another source.";
            else m = "Playback failed. The provider may be busy – please try again in a moment.";
            
            Ui.toast(ctx, m);
        } catch (Throwable ignored) {}
    }

    /** Tells the user which retry attempt is running. */
    public static void retry(Context ctx, int attempt) {
        try {
            Ui.toast(ctx, "↻ Playback problem – retrying " + attempt + "/4…");
        } catch (Throwable ignored) {}
    }

}
