/*
 * Applies one dark colour scheme to dialogs. edit colours a text field. skin sets a dialog's
 * background and colours its title, message and three buttons. Those views can only be found once
 * the dialog is shown, so skin defers to an OnShowListener when called before show() and works
 * either way.
 */
package com.calderex.rem;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvavo.niceibo.mURL;

// Dark theme of the app's dialogs, for an input and for an AlertDialog.
public class Cd {
    /**
     * Opaque ARGB colours, with alpha FF, so the dialog and field backgrounds are never
     * translucent.
     */
    static final int BACKGROUND = 0xFF141A26;
    static final int FIELD = 0xFF252E40;

    public static void edit(EditText e) {
        try {
            e.setTextColor(Color.WHITE);
            e.setHintTextColor(mURL.color_a);
            e.setBackgroundColor(FIELD);
        } catch (Throwable ignored) {}
    }

    /** Styles a shown dialog at once; one not shown yet is styled when it shows. */
    public static void skin(AlertDialog d) {
        try {
            d.getWindow().setBackgroundDrawable(new ColorDrawable(BACKGROUND));
            // Before showing, findViewById and getButton find nothing to colour. Shown calls skin
            // again from onShow, where isShowing is true and the colouring runs. The listener
            // replaces any OnShowListener the dialog already had.
            if (!d.isShowing()) {
                d.setOnShowListener(new Shown());
                return;
            }
            text(d.findViewById(android.R.id.message), Color.WHITE);
            // The title view has no public id constant, so it is looked up by name in the
            // platform's resources; a 0 result finds no view and is skipped.
            text(d.findViewById(Resources.getSystem().getIdentifier("alertTitle", "id", "android")), Color.WHITE);
            text(d.getButton(DialogInterface.BUTTON_POSITIVE), mURL.color_c);
            text(d.getButton(DialogInterface.BUTTON_NEGATIVE), mURL.color_b);
            text(d.getButton(DialogInterface.BUTTON_NEUTRAL), mURL.color_a);
        } catch (Throwable ignored) {}
    }

    static void text(View v, int color) {
        // instanceof also rejects null, so a missing title, message or button is skipped silently.
        if (v instanceof TextView) ((TextView) v).setTextColor(color);
    }

    static final class Shown implements DialogInterface.OnShowListener {
        @Override
        public void onShow(DialogInterface d) { skin((AlertDialog) d); }
    }
}
