package com.milerix.ultra.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class Utils {

    public static String decode64String(String s) {
        return new String(Base64.decode(s, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /** "1:02:03", or "4:05" under an hour. */
    public static String milliSecondsToTimer(long ms) {
        long s = ms / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }
}
