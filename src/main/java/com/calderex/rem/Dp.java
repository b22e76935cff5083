/*
 * Helps remote-control navigation. tip shows a toast about number keys only once, recorded under
 * "dp_tip" in Rem's preferences. wire walks the window's whole view tree and makes every clickable
 * view focusable.
 */
package com.calderex.rem;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

// D-pad support: a one-time tip on the quick keys, and every clickable view reachable by focus.
public class Dp {
    public static void tip(Activity a) {
        try {
            if (Rem.sp(a).getBoolean("dp_tip", false)) return;
            // The flag is saved before the toast, so a failed toast still counts as shown.
            Rem.sp(a).edit().putBoolean("dp_tip", true).apply();
            Ui.toast(a, "Tip: keys 1–9 on your remote run quick actions. Set them in Settings → Quick keys.");
        } catch (Throwable ignored) {}
    }

    public static void wire(Activity a) {
        try { focus(a.getWindow().getDecorView()); } catch (Throwable ignored) {}
    }

    /**
     * Depth-first walk; only views clickable at the time of the call change, so views added later
     * need another wire.
     */
    static void focus(View v) {
        if (v.isClickable()) v.setFocusable(true);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) focus(g.getChildAt(i));
        }
    }
}
