/*
 * Static helpers for decoding Base64 text, formatting durations and fetching a panel answer as
 * JSON with a blocking HTTP request.
 */
package com.milerix.ultra.utils;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Scanner;

public class Utils {

    public static String decode64String(String s) {
        // Uses Base64.DEFAULT decoding; malformed input throws IllegalArgumentException.
        return new String(Base64.decode(s, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /** "1:02:03", or "4:05" under an hour. */
    public static String milliSecondsToTimer(long ms) {
        // Sub-second parts are dropped: 3723000 ms is 3723 s, shown as 1:02:03, and 245000 ms is
        // 4:05.
        long s = ms / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    /** A panel answer as JSON; network I/O, so off the main thread. */
    public static JSONObject json(String url) throws IOException, JSONException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Eight seconds each for connecting and reading, so an unreachable server fails quickly
        // with an IOException rather than blocking the thread.
        c.setConnectTimeout(8000);
        c.setReadTimeout(8000);
        // The \A delimiter reads the whole body as one token. An empty body gives the empty
        // string, which new JSONObject rejects with a JSONException. An HTTP error status makes
        // getInputStream throw an IOException.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.hasNext() ? s.next() : "");
        } finally { c.disconnect(); }
    }
}
