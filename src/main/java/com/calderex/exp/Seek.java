package com.calderex.exp;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.milerix.ultra.utils.Utils;

/**
 * Fast keypad seek for the player. On LEFT/RIGHT (hold) the progress jumps
 * by 10→20→40→80 s depending on how long the key is held
 * (hold 0–1 s: 10 s, 1–2.2 s: 20 s, 2.2–3.6 s: 40 s, 3.6 s+: 80 s) and
 * ACCELERATES while held. The seek is applied once on key-up. Every entry
 * point is try/catch wrapped so nothing can crash the app.
 */
public class Seek {

    /**
     * -1 means no seek is pending; any value of 0 or more is a target in ms waiting for key-up.
     */
    static long pend = -1;     // pending target position (ms)
    static long holdStart = 0;  // hold start
    static long lastRepeat = 0; // last repeat handled (ms)
    static long lastClick = 0;  // generic click debounce

    /** Debounce very fast clicks (~0.35s) so they can't pile up.
     *  Returns false if a click happened too soon and should be ignored. */
    public static boolean ok() {
        long now = SystemClock.uptimeMillis();
        if (now - lastClick < 350) return false;
        lastClick = now;
        return true;
    }

    /**
     * Handle a dispatched KeyEvent and return true when it was consumed.
     * {@code label} is updated while holding.
     */
    public static boolean key(SeekBar bar, Player player, TextView label, KeyEvent e) {
        try {
            if (bar == null || player == null) return false;
            int kc = e.getKeyCode();
            if (kc != KeyEvent.KEYCODE_DPAD_LEFT && kc != KeyEvent.KEYCODE_DPAD_RIGHT) return false;
            if (!bar.hasFocus()) return false; // let normal menu navigation work

            int act = e.getAction();
            if (act == KeyEvent.ACTION_UP) {
                // The seek is applied only here, then cleared so the next hold starts from the
                // player's real position.
                if (pend >= 0) { player.seekTo(pend); pend = -1; }
                return true; // consume
            }
            if (act != KeyEvent.ACTION_DOWN) return false;

            long now = SystemClock.uptimeMillis();
            // A first press (repeat count 0) restarts the hold clock, so the step falls back to 10
            // s.
            if (e.getRepeatCount() == 0) { holdStart = now; lastRepeat = now; }
            else {
                // Throttle auto-repeat to ~4/sec (250ms) so progress moves, not floods.
                if (now - lastRepeat < 250) return true; // swallow excess repeats
                lastRepeat = now;
            }
            // For example, 2500 ms held gives a 40 s step; 4000 ms gives 80 s.
            long held = now - holdStart;
            long step = 10000; // 10s tap
            if (held >= 1000) step = 20000;  // 1s+
            if (held >= 2200) step = 40000;  // 2.2s+
            if (held >= 3600) step = 80000;  // 3.6s+
            long delta = (kc == KeyEvent.KEYCODE_DPAD_LEFT) ? -step : step;

            long dur = player.getDuration();
            if (dur <= 0) return true;                // unknown duration: no divide, no crash
            // Building on pend lets repeats add up before any seekTo: pend 70000 plus a 20 s step
            // gives 90000.
            long pos = (pend >= 0) ? pend : player.getCurrentPosition(); // continue from pending target
            pos += delta;
            if (pos < 0) pos = 0;
            if (pos > dur) pos = dur;
            pend = pos;

            // For example, pos 30000 and dur 120000 give 25. Multiplying in long before dividing
            // avoids an int overflow and keeps precision.
            bar.setProgress((int) (pos * 100 / dur)); // 0..100
            if (label != null) label.setText(Utils.milliSecondsToTimer(pos));
            return true; // consume (do NOT pass to ExoPlayer)
        } catch (Throwable t) {
            return false; // never let seek throw into the event loop
        }
    }
}
