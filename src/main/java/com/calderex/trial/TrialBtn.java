/*
 * Adds a "Free trial" button through CatchBtn.add under its own tag, so a screen gets it at most
 * once. A click opens mURL.weblink with ACTION_VIEW, and any failure, such as no app to handle it,
 * is ignored.
 */
package com.calderex.trial;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.calderex.rem.CatchBtn;
import com.renvavo.niceibo.mURL;

// The "Free trial" button on the login and playlist screens, which opens the web link.
public class TrialBtn implements View.OnClickListener {
    Activity activity;
    public TrialBtn(Activity activity) { this.activity = activity; }

    public static void attach(Activity a) {
        CatchBtn.add(a, "mv_trial", "Free trial", new TrialBtn(a));
    }

    @Override
    public void onClick(View v) {
        try { activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mURL.weblink))); } catch (Throwable ignored) {}
    }
}
