/*
 * Keeps a static reference to the last attached screen. Kick reads that screen's "content_url"
 * field by reflection and the saved MAC, and sends both as a GET to the path built by
 * mURL.mBaseURl. Kick has to run off the main thread, since a network call there throws and is
 * swallowed here.
 */
package com.calderex.report;

import android.app.Activity;

import com.calderex.net.Keep;
import com.milerix.ultra.helper.PreferenceHelper;
import com.renvavo.niceibo.mURL;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Stall reports: the player screen last attached, and the report sent to the panel. */
public class Rp {
    static Activity screen;

    public static void attach(Activity a) {
        screen = a;
    }

    /** Sends a stall report for the attached screen's stream and the device MAC. */
    public static final class Kick implements Runnable {
        @Override public void run() {
            try {
                // Read once into a local, so a concurrent attach cannot change the screen partway
                // through.
                Activity a = screen;
                if (a == null) return;
                Object stream = Keep.field(a, "content_url");
                String mac = new PreferenceHelper(a).getSharedPreferenceMacAddress();
                // Both values are URL-encoded, and null becomes empty, so the query string is
                // always well formed.
                String q = "api/mv_report.php?mac=" + URLEncoder.encode(mac == null ? "" : mac, "UTF-8")
                        + "&url=" + URLEncoder.encode(stream == null ? "" : stream.toString(), "UTF-8");
                HttpURLConnection c = (HttpURLConnection) new URL(mURL.mBaseURl(q)).openConnection();
                try {
                    c.setConnectTimeout(8000); c.setReadTimeout(8000);
                    // Reading the response code sends the request and waits for the status; the
                    // body is never read, and the 8 s timeouts bound the wait.
                    c.getResponseCode();
                } finally { c.disconnect(); }
            } catch (Throwable ignored) {}
        }
    }
}
