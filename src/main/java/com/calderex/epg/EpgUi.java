/*
 * Formats a programme's start and stop, given in Unix seconds, as one span in the device's own
 * time format.
 */
package com.calderex.epg;

import android.content.Context;
import android.text.format.DateFormat;

public class EpgUi {
    /** "20:00 – 21:30" in the device's time format. */
    public static String timeSpan(Context c, long startSec, long stopSec) {
        java.text.DateFormat f = DateFormat.getTimeFormat(c);
        // The formatter takes milliseconds, so each value is multiplied by 1000: 3600 becomes
        // 3600000.
        return f.format(startSec * 1000L) + " – " + f.format(stopSec * 1000L);
    }
}
