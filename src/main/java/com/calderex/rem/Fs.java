/*
 * On API 28 and later, lets the window's content extend into the display cutout along the short
 * edges; on earlier versions nothing changes.
 */
package com.calderex.rem;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

// Lets the screen draw into the display cutout (API 28+).
public class Fs {
    public static void cut(Activity a) {
        try {
            if (Build.VERSION.SDK_INT < 28) return;
            WindowManager.LayoutParams lp = a.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            a.getWindow().setAttributes(lp);
        } catch (Throwable ignored) {}
    }
}
