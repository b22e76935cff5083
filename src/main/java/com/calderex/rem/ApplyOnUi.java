/*
 * Carries an activity and a control JSON string into a Runnable, so the pair can be posted and
 * passed to Ctl.apply when it runs.
 */
package com.calderex.rem;

import android.app.Activity;

// Applies the fetched control JSON on the UI thread.
public class ApplyOnUi implements Runnable {
    Activity activity;
    String json;
    public ApplyOnUi(Activity activity, String json) { this.activity = activity; this.json = json; }

    @Override
    public void run() { Ctl.apply(activity, json); }
}
