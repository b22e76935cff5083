/*
 * Sets the decor view's flags for sticky immersive mode: status and navigation bars hidden and
 * shown briefly on a swipe, with the layout sized as if the bars were gone so content does not
 * shift.
 */
package com.calderex.rem;

import android.app.Activity;
import android.view.View;

// Immersive full screen: the system bars stay hidden until swiped in.
public class Imm {
    public static void go(Activity a) {
        try {
            a.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } catch (Throwable ignored) {}
    }
}
