/*
 * Entry point and shared view helpers for the update dialogs. show puts up a "checking" dialog at
 * once, then runs UpdateCheckTask on a new thread, which replaces it with the result.
 * currentDialog holds the last dialog shown so the next one can dismiss it.
 */
package com.calderex.rem;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

// Shows the update check dialogs: checking, update available, up to date or error.
public class Upd {

    static Dialog currentDialog = null;

    static View findById(View root, Activity a, String name) {
        return root.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    /**
     * A null or empty value leaves the view as the layout defines it.
     */
    static void showIfSet(View root, Activity a, String name, String value) {
        if (value == null || value.length() == 0) return;
        findById(root, a, name).setVisibility(View.VISIBLE);
    }

    static void setTextIfSet(View root, Activity a, String name, String value) {
        if (value == null || value.length() == 0) return;
        TextView t = (TextView) findById(root, a, name);
        t.setText(value);
        t.setVisibility(View.VISIBLE);
    }

    public static void show(Activity a) {
        UpdateDialog stub = new UpdateDialog(a, "Checking for updates", "Please wait a moment...");
        stub.badge = "\u23F3";   // hourglass
        stub.run();
        new Thread(new UpdateCheckTask(a)).start();
    }
}
