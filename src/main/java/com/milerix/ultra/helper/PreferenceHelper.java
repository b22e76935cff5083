/*
 * Reads back the device MAC that sign-in stored in the marvel_prefs preferences.
 */
package com.milerix.ultra.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    SharedPreferences prefs;

    public PreferenceHelper(Context context) {
        // The file name must match the one LoginActivity writes, or every read returns null.
        prefs = context.getSharedPreferences("marvel_prefs", Context.MODE_PRIVATE);
    }

    /** The device MAC saved at sign-in, null when none. */
    public String getSharedPreferenceMacAddress() {
        return prefs.getString("mac_address", null);
    }
}
