/*
 * Dialog button listener that finishes the given activity and every activity below it in the same
 * task, ignoring any failure.
 */
package com.calderex.rem;

import android.app.Activity;
import android.content.DialogInterface;

// "Exit" on the maintenance dialog: closes the app.
public class ExitClickListener implements DialogInterface.OnClickListener {
    Activity activity;
    public ExitClickListener(Activity activity) { this.activity = activity; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try { activity.finishAffinity(); } catch (Throwable ignored) {}
    }
}
