package com.calderex.netspeed;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.calderex.net.Wd;
import com.calderex.report.Rp;

/** Playback status overlay with the download speed, plus a buffer watchdog. */
public class NetSpeed {
    /**
     * Byte counter and time at the previous tick, used to derive the displayed speed.
     */
    static long sLastRx, sLastT;

    public static void attach(Activity a) {
        try {
            Window w = a.getWindow();
            if (w == null) return;
            View dv = w.getDecorView();
            if (!(dv instanceof ViewGroup)) return;
            ViewGroup root = (ViewGroup) dv;
            // The tag search covers the whole decor tree, including player_view, so repeated
            // resumes never add a second overlay.
            if (root.findViewWithTag("mv_netspeed") != null) return;
            float d = a.getResources().getDisplayMetrics().density;

            // Anchor the overlay on player_view when it is a FrameLayout,
            // otherwise on the decor view.
            int pvId = a.getResources().getIdentifier(
                    "player_view", "id", a.getPackageName());
            // getIdentifier returns 0 when the app defines no player_view id.
            View videoView = (pvId != 0) ? a.findViewById(pvId) : null;
            ViewGroup parent = (videoView instanceof FrameLayout)
                    ? (FrameLayout) videoView
                    : root;

            TextView tv = new TextView(a);
            tv.setTag("mv_netspeed");
            tv.setGravity(Gravity.CENTER);
            tv.setText("⬇ …");
            tv.setTextColor(0xFFFFFFFF);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            tv.setLineSpacing(3f, 1f);

            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xA60A1220);
            bg.setCornerRadius(14f * d);
            bg.setStroke((int) (1f * d), 0x99028BF8);
            tv.setBackground(bg);

            int ppx = (int) (14f * d);
            int ppy = (int) (6f * d);
            tv.setPadding(ppx, ppy, ppx, ppy);
            tv.setVisibility(View.GONE); // shown only while not playing

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            parent.addView(tv, lp);

            // Seeds the counters so the first tick measures about one second, not all traffic
            // since boot, and clears the watchdog's streaks left by the screen before.
            sLastRx = TrafficStats.getTotalRxBytes();
            sLastT = System.currentTimeMillis();
            sBufN = 0; sBufR = 0;
            Handler h = new Handler(Looper.getMainLooper());
            h.postDelayed(new Tick(h, tv, videoView), 1000);
        } catch (Throwable t) { /* non-critical */ }
    }

    // ── Buffer watchdog state ────────────────────────────────────────────────
    /** Total received bytes at the last watchdog tick. */
    static long sWRx;
    /**
     * The watchdog runs once per tick, about every second, so the streak limits of 5 and 4 are
     * roughly seconds.
     */
    static int  sBufN, sBufR;   // consecutive-tick streaks

    static void watchdog(Player pl) {
        if (pl == null) return;
        try {
            // sWRx starts at 0, so the first tick's "speed" is the device total and never counts
            // as slow. The counter is device-wide, so other apps' traffic counts too.
            long r = TrafficStats.getTotalRxBytes(), prev = sWRx;
            sWRx = r;
            long speed = r - prev; // approx bytes this tick
        int st = pl.getPlaybackState();
        if (st == Player.STATE_READY) {
            // Ready but not playing, no error and no known duration: after
            // 5 such ticks restart the player, or resume it when paused.
            if (!pl.isPlaying() && pl.getPlayerError() == null
                    && pl.getDuration() <= 0L) {
                if (++sBufR >= 5) {
                    sBufR = 0;
                    // With playWhenReady set the player is restarted; otherwise it is only
                    // resumed.
                    if (pl.getPlayWhenReady()) { pl.stop(); pl.prepare(); }
                    else pl.play();
                }
            } else { sBufR = 0; sBufN = 0; }
        } else if ((st == Player.STATE_BUFFERING || st == Player.STATE_IDLE) && pl.getPlayWhenReady() && pl.getPlayerError() == null && speed < 2048) {
                // Idle or buffering with under 2 KB received per tick: after
                // 4 such ticks send a report and re-prepare the player.
                if (++sBufN >= 4) {
                    sBufN = 0;
                    new Thread(new Rp.Kick()).start();
                    // With no media items there is nothing to prepare, so the streak resets
                    // without a restart.
                    int mc = pl.getMediaItemCount();
                    if (mc > 0) {
                        if (pl.getPlaybackState() == Player.STATE_IDLE) {
                            pl.prepare();
                        } else {
                            long pos = pl.getCurrentPosition();
                            pl.stop();
                            pl.prepare();
                            if (pos > 0) pl.seekTo(pos);
                        }
                    }
                }
            } else { sBufN = 0; sBufR = 0; }
        } catch (Throwable ignored) {}
    }

    public static final class Tick implements Runnable {
        final Handler h; final TextView tv; final View pv;
        public Tick(Handler h, TextView tv, View pv) {
            this.h = h; this.tv = tv; this.pv = pv;
        }

        @Override public void run() {
            try {
                if (!tv.isAttachedToWindow()) return;
                long rx = TrafficStats.getTotalRxBytes(), now = System.currentTimeMillis();
                // Example: drx 250000 bytes over tdiff 1000 ms gives 250000*1000/1000*8 = 2000000
                // bps, so whole 2 and frac 0, shown as "2.0 Mbps". frac is tenths, truncated.
                long drx = rx - sLastRx, tdiff = now - sLastT;
                sLastRx = rx; sLastT = now;
                long bps = 0, whole = 0, frac = 0;
                // A zero interval or a negative delta keeps the speed at 0, which hides the Mbps
                // line.
                if (tdiff > 0 && drx >= 0) {
                    bps = drx * 1000L / tdiff * 8;
                    whole = bps / 1000000;
                    frac = (bps % 1000000) / 100000;
                }
    
                // Without a player view or player, state stays 0, which is shown as "Loading
                // video…".
                boolean buffering = true;
                int state = 0;
                if (pv != null) {
                    // pv must be a StyledPlayerView. Any throw in a tick ends the loop, because
                    // reposting is the last step.
                    Player pl = ((StyledPlayerView) pv).getPlayer();
                    if (pl != null) {
                        watchdog(pl);
                        state = pl.getPlaybackState();
                        if (pl.isPlaying()) buffering = false;
                    }
                }
                // Status line: player state plus the current retry attempt; none once the stream
                // has ended.
                String st = buffering && state != Player.STATE_ENDED
                        ? (state == Player.STATE_READY ? "Preparing playback…"
                                : (state == Player.STATE_IDLE
                                   ? "Connecting to server…"
                                   : "Loading video…"))
                        : null;
                // Wd.retries is one static count for the URL seen last.
                int retry = Wd.retries;
                if (st != null && retry > 0)
                    st = st + " · retry " + retry + " of 3";
                if (st != null) {
                    tv.setText("STREAMBOX\n" + st + (whole > 0 || frac > 0 ? "\n⬇ " + whole + "." + frac + " Mbps" : ""));
                    tv.setVisibility(View.VISIBLE);
                }
                else tv.setVisibility(View.GONE);
                // Reposting stops for good once the overlay is detached.
                h.postDelayed(this, 1000);
            } catch (Throwable ignored) {}
        }
    }
}
