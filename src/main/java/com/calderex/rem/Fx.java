/*
 * Styles the given dialog with Cd.skin and does nothing else.
 */
package com.calderex.rem;

import android.app.AlertDialog;

// Dialog styling for the crash report dialog, the same dark theme as Cd.
public class Fx {
    public static void style(AlertDialog d) {
        Cd.skin(d);
    }
}
