/*
 * Runnable that starts HomeActivity from the given activity and then finishes that activity, so
 * Back from Home does not return to it; failures are ignored.
 */
package com.calderex.rem;

import android.app.Activity;
import android.content.Intent;

import com.milerix.ultra.activities.HomeActivity;

// Opens Home and closes the loading screen.
public class DelayedOpen implements Runnable {
    Activity activity;
    public DelayedOpen(Activity activity) { this.activity = activity; }

    @Override
    public void run() {
        try {
            activity.startActivity(new Intent(activity, HomeActivity.class));
            activity.finish();
        } catch (Throwable ignored) {}
    }
}
