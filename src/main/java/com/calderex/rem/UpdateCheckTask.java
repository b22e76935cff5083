/*
 * Runs off the UI thread to ask the server whether a newer build exists and posts one UpdateDialog
 * to the UI thread for the outcome. The outcomes are update available, up to date, or error. Any
 * failure, including package lookup, network, an empty body or bad JSON, lands in the catch and
 * shows the error dialog.
 */
package com.calderex.rem;

import android.app.Activity;
import android.content.pm.PackageInfo;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

import org.json.JSONObject;

public class UpdateCheckTask implements Runnable {
    Activity activity;
    public UpdateCheckTask(Activity activity) { this.activity = activity; }

    @Override
    public void run() {
        try {
            PackageInfo info = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);
            int current = info.versionCode;
            String localName = info.versionName;

            // The installed versionCode is sent as v, and the server decides whether an update is
            // available.
            URL url = new URL("https://portal.example/api/mv_update.php?v=" + current);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            String body;
            // An empty body makes next() throw, which leads to the error dialog.
            try { body = new Scanner(in, "UTF-8").useDelimiter("\\A").next(); } finally { in.close(); }
            JSONObject root = new JSONObject(body);

            // A missing flag counts as false and produces the up-to-date dialog.
            boolean available = root.optBoolean("available", false);
            if (available) {
                String remoteName = root.optString("name", "");
                // The "aftv" value is shown as the code. When it is empty, the message tells the
                // user to contact support, and UpdateDialog keeps the code box and steps hidden.
                String code = root.optString("aftv", "");
                String log = root.optString("log", "");

                StringBuilder msg = new StringBuilder();
                msg.append("Version v").append(remoteName).append(" is ready.\nYou have v").append(localName);
                if (code.length() == 0) {
                    msg.append("\n\nPlease contact support to get the new version.");
                }
                // The header is added only to a non-empty log, so an empty log stays empty and its
                // view stays hidden.
                if (log.length() != 0) {
                    log = "What's new:\n" + log;
                }

                UpdateDialog dialog = new UpdateDialog(activity, "Update available", msg.toString());
                dialog.badge = "\uD83D\uDE80";   // rocket
                dialog.code = code;
                dialog.log = log;
                activity.runOnUiThread(dialog);
            } else {
                String message = "You are using the latest version (v" + localName + ").";
                UpdateDialog dialog = new UpdateDialog(activity, "Nimbus is up to date", message);
                dialog.badge = "\u2705";   // green check
                // Empty strings count as unset for the dialog helpers, the same as null.
                dialog.code = "";
                dialog.log = "";
                activity.runOnUiThread(dialog);
            }
        } catch (Throwable t) {
            String message = "Could not check for updates.\nPlease check your internet connection and try again.";
            UpdateDialog dialog = new UpdateDialog(activity, "Check for updates", message);
            dialog.badge = "\u26A0\uFE0F";   // warning
            dialog.code = "";
            dialog.log = "";
            activity.runOnUiThread(dialog);
        }
    }
}
