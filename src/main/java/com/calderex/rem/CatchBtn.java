/*
 * Puts small buttons into a screen's content view at its bottom end corner. attach adds the
 * Catch-up button, whose click calls Qk.hub. add is also used for TrialBtn's button. Each button
 * is keyed by its tag, so repeated calls on the same screen add nothing more.
 */
package com.calderex.rem;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

// The "Catch-up" button on Home, which opens the hub.
public class CatchBtn implements View.OnClickListener {
    Activity activity;
    public CatchBtn(Activity activity) { this.activity = activity; }

    public static void attach(Activity a) {
        add(a, "mv_catch", "Catch-up", new CatchBtn(a));
    }

    /** Adds a focusable button with this tag to the screen's bottom corner, once. */
    public static void add(Activity a, String tag, String text, View.OnClickListener l) {
        try {
            ViewGroup root = a.findViewById(android.R.id.content);
            // The tag check makes add idempotent per screen: a second call finds the existing
            // button and returns.
            if (root.findViewWithTag(tag) != null) return;
            Button b = new Button(a);
            b.setTag(tag);
            b.setText(text);
            b.setFocusable(true);
            b.setOnClickListener(l);
            // Any failure is swallowed and no button is added, including a null root.
            root.addView(b, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        } catch (Throwable ignored) {}
    }

    @Override
    public void onClick(View v) { Qk.hub(activity, null); }
}
