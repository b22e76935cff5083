package com.calderex.loadbar;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading bar driven on the activity's mv_prog / mv_prog_txt views.
 * Animates 0→99% over ~50s (a low ceiling that holds so it never
 * "finishes" early) and jumps to 100% only when {@link #finish(Activity)}
 * is called, once data has loaded.
 *
 * Every entry point is try/catch wrapped so a failure here never
 * crashes the app.
 */
public class LoadBar {

    /**
     * Kept static so finish() can cancel it. Only the most recently started animator is held here.
     */
    public static ValueAnimator anim;

    /** Start the animation on the progress view. */
    public static void attach(Activity a) {
        try {
            Resources res = a.getResources();
            String pkg = a.getPackageName();
            int idBar = res.getIdentifier("mv_prog", "id", pkg);
            // An id of 0 means this package defines no view id with that name, so there is nothing
            // to animate.
            if (idBar == 0) return;
            View bv = a.findViewById(idBar);
            if (!(bv instanceof ProgressBar)) return;
            ProgressBar bar = (ProgressBar) bv;

            // Guard against double-start
            if (bar.getTag() != null) return;
            bar.setTag("on");

            int idTxt = res.getIdentifier("mv_prog_txt", "id", pkg);
            // The label is optional. A null label still animates the bar but shows no phase text.
            TextView txt = (idTxt != 0) ? a.findViewById(idTxt) : null;

            ValueAnimator a0 = ValueAnimator.ofInt(0, 99);
            a0.setDuration(50000);
            // Decelerate makes the bar move fast early and crawl as it nears 99.
            a0.setInterpolator(new DecelerateInterpolator()); // slow taper
            a0.addUpdateListener(new Upd(bar, txt));
            anim = a0;
            a0.start();
        } catch (Throwable t) {
            // never crash the app
        }
    }

    /** Jump to 100% and stop. Call once your data has loaded. */
    public static void finish(Activity a) {
        try {
            // Cancel first so the running animator's updates cannot overwrite the final
            // animation's progress.
            if (anim != null) anim.cancel();
            int idBar = a.getResources().getIdentifier("mv_prog", "id", a.getPackageName());
            if (idBar == 0) return;
            View bv = a.findViewById(idBar);
            if (bv instanceof ProgressBar) {
                ProgressBar bar = (ProgressBar) bv;
                // Animates from the current value to 100 over 0.7 s, whatever value the bar had
                // reached.
                ObjectAnimator fin = ObjectAnimator.ofInt(bar, "progress", bar.getProgress(), 100);
                fin.setDuration(700);
                fin.start();
            }
        } catch (Throwable t) { /* never crash */ }
    }

    /**
     * Writes each animated value to the bar and picks a phase text for the label.
     */
    public static final class Upd implements ValueAnimator.AnimatorUpdateListener {
        final ProgressBar progressBar;
        final TextView label;

        public Upd(ProgressBar progressBar, TextView label) {
            this.progressBar = progressBar;
            this.label = label;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            try {
                int val = (Integer) animation.getAnimatedValue();
                // Cancels the animator once its play time reaches 120 s.
                if (animation.getCurrentPlayTime() >= 120000) { animation.cancel(); return; } // safety: stop at 120s
                progressBar.setProgress(val);
                if (label != null) {
                    String phase;
                    // Bands: 0–16, 17–33, 34–50, 51–67, 68–83, 84–95, 96+. For example, val 60
                    // shows the fourth phase.
                    if (val <= 16)      phase = "Connecting to Stellar TV\u2026";
                    else if (val <= 33) phase = "Checking your account\u2026";
                    else if (val <= 50) phase = "Checking subscription\u2026";
                    else if (val <= 67) phase = "Setting up Stellar TV \u2013 first time only";
                    else if (val <= 83) phase = "Loading channels\u2026";
                    else if (val <= 95) phase = "Loading movies & series\u2026";
                    else                phase = "Please wait \u2013 don't touch the screen";
                    // A non-null value from Cnt.text() replaces the phase text.
                    String ov = Cnt.text();
                    label.setText(ov != null ? ov : phase);
                }
            } catch (Throwable ig) { /* never crash the loader */ }
        }
    }
}
