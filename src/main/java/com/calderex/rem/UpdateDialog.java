/*
 * Builds and shows one update dialog and must run on the UI thread, so callers post it or run it
 * there. title, message, badge, code and log are set before run. An empty or null field leaves its
 * view at the layout default, and code alone controls three views. A new dialog dismisses the one
 * in Upd.currentDialog before it shows.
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

public class UpdateDialog implements Runnable {

    Activity activity;
    String title;
    String message;
    String badge;
    String code;
    String log;

    public UpdateDialog(Activity activity, String title, String message) {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            // A finishing activity cannot host a new dialog window, so nothing is shown.
            if (activity.isFinishing()) return;
            // dismiss previous instance if still showing
            if (Upd.currentDialog != null) {
                Upd.currentDialog.dismiss();
            }

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            int layoutId = activity.getResources().getIdentifier(
                    "mv_update_dlg", "layout", activity.getPackageName());
            View content = LayoutInflater.from(activity).inflate(layoutId, null);

            Upd.setTextIfSet(content, activity, "mv_ud_title", title);
            Upd.setTextIfSet(content, activity, "mv_ud_msg", message);
            Upd.setTextIfSet(content, activity, "mv_ud_badge", badge);
            Upd.setTextIfSet(content, activity, "mv_ud_code", code);
            // Code wrapper and steps show only when there is a code to install with.
            Upd.showIfSet(content, activity, "mv_ud_codewrap", code);
            Upd.showIfSet(content, activity, "mv_ud_steps", code);
            Upd.setTextIfSet(content, activity, "mv_ud_log", log);

            View okButton = Upd.findById(content, activity, "mv_ud_ok");
            okButton.setOnClickListener(new DismissListener(dialog));

            dialog.setContentView(content);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // Width is the smaller of half the screen and 400 dp. Example: 1920 px wide at density
            // 2 gives min(960, 800) = 800 px.
            int maxWidth = (int) (metrics.widthPixels * 0.5f);
            int maxDp = (int) (400 * metrics.density);
            int width = Math.min(maxWidth, maxDp);
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.show();
            // Recorded only after show succeeds, so a failed build never replaces the tracked
            // dialog.
            Upd.currentDialog = dialog;
            // Initial focus goes to OK so a D-pad or remote can close the dialog at once.
            okButton.requestFocus();
        } catch (Throwable ignored) {}
    }
}
