/*
 * Builds the exit confirmation from the mv_exit_dlg layout and wires both buttons to
 * ExitButtonListener. Yes gets onYes and No gets null. Sizing matches UpdateDialog. It is not
 * stored in Upd.currentDialog, so update dialogs and this one do not dismiss each other. A null
 * activity shows nothing.
 */
package com.calderex.rem;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

// Themed exit confirmation dialog.
// Yes dismisses and runs the supplied runnable; No only dismisses and takes the initial focus.
public class Xit {

    public static void ask(Activity a, Runnable onYes) {
        try {
            if (a == null) return;
            final Dialog dialog = new Dialog(a);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            int layoutId = a.getResources().getIdentifier(
                    "mv_exit_dlg", "layout", a.getPackageName());
            View content = LayoutInflater.from(a).inflate(layoutId, null);

            View yesButton = Upd.findById(content, a, "mv_xd_yes");
            View noButton = Upd.findById(content, a, "mv_xd_no");

            yesButton.setOnClickListener(new ExitButtonListener(dialog, onYes));
            // A null callback makes No only dismiss.
            noButton.setOnClickListener(new ExitButtonListener(dialog, null));

            dialog.setContentView(content);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DisplayMetrics metrics = a.getResources().getDisplayMetrics();
            // Same width rule as UpdateDialog: the smaller of half the screen width and 400 dp.
            int maxWidth = (int) (metrics.widthPixels * 0.5f);
            int maxDp = (int) (400 * metrics.density);
            int width = Math.min(maxWidth, maxDp);
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.show();
            // Focusing No means an accidental OK press on a remote does not exit.
            noButton.requestFocus();
        } catch (Throwable ignored) {}
    }
}
