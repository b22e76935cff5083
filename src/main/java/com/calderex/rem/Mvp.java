/*
 * Polls a remote inbox for new messages and posts each one as a system notification. onReceive
 * re-arms a one-shot alarm 15 minutes ahead through sch, so each delivery schedules the next one.
 * It then hands the network work to PushFetchTask on a background thread, together with the
 * PendingResult from goAsync. fetch sends the stored MAC and the highest message id seen so far,
 * kept as "last" in the mv_push preferences. parse posts every item above that id and saves the
 * largest one back. ask starts the alarm chain from an Activity and, over its first two calls,
 * asks for notification permission and then for exemption from battery optimization.
 */
package com.calderex.rem;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.milerix.ultra.helper.PreferenceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Fetches and shows news/offer notifications; rescheduled via AlarmManager on every run.
public class Mvp extends BroadcastReceiver {

    /**
     * On API 26+ post creates this channel on every call; creating a channel that already exists
     * with the same id is not an error.
     */
    private static final String CHANNEL_ID = "mv_push";
    /**
     * Used as the request code for the alarm PendingIntent and for the permission request. Tapping
     * a message uses the message's own id instead.
     */
    private static final int NOTIFICATION_ID = 7001;
    /**
     * 15 min × 60 s × 1000 ms = 900000.
     */
    private static final long INTERVAL_MS = 900000L;  // 15 min
    private static final int ACCENT_COLOR = 0xFFE5252A;

    public static String pend;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Scheduling comes before the fetch so the next alarm is set even if the fetch thread
        // fails. goAsync keeps the broadcast open after onReceive returns, and the PendingResult
        // goes to the task. Any error here is swallowed.
        try {
            sch(context);
            final PendingResult pending = goAsync();
            new Thread(new PushFetchTask(context, pending)).start();
        } catch (Throwable ignored) {}
    }

    /**
     * The "ask" counter in mv_push decides the step. On 0 it stores 1 and requests
     * POST_NOTIFICATIONS on API 33+. On 1 it stores 2 and, on API 23+, opens the
     * battery-optimization exemption screen unless the app is already exempt. From 2 on it only
     * reschedules.
     */
    public static void ask(Activity a) {
        try {
            sch(a);
            SharedPreferences prefs = a.getSharedPreferences("mv_push", Context.MODE_PRIVATE);
            int ask = prefs.getInt("ask", 0);
            if (ask < 2) {
                // The counter is written before any prompt, so each prompt comes up at most once
                // whatever the user answers.
                prefs.edit().putInt("ask", ask + 1).apply();
                if (ask == 0) {
                    if (android.os.Build.VERSION.SDK_INT >= 33)
                        a.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, NOTIFICATION_ID);
                } else if (android.os.Build.VERSION.SDK_INT >= 23) {
                    final android.os.PowerManager pm = (android.os.PowerManager) a.getSystemService(Context.POWER_SERVICE);
                    final String pkg = a.getPackageName();
                    if (!pm.isIgnoringBatteryOptimizations(pkg))
                        a.startActivity(new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", android.net.Uri.parse("package:" + pkg)));
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * The intent is explicit and the request code is fixed, so the PendingIntent matches on every
     * call and AlarmManager replaces the earlier alarm rather than queueing another.
     * setAndAllowWhileIdle lets the alarm fire in Doze, but the system may delay it.
     */
    public static void sch(Context ctx) {
        try {
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pi = PendingIntent.getBroadcast(ctx, NOTIFICATION_ID, new Intent(ctx, Mvp.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVAL_MS, pi);
        } catch (Throwable ignored) {}
    }

    /**
     * Returns the whole response body as one string, or "" for an empty body. A null MAC is sent
     * as an empty value, and since is 0 until a message has been stored.
     */
    public static String fetch(Context ctx) throws IOException {
        String mac = new PreferenceHelper(ctx).getSharedPreferenceMacAddress();
        if (mac == null) mac = "";
        long last = ctx.getSharedPreferences("mv_push", Context.MODE_PRIVATE).getLong("last", 0);
        final String url = "https://portal.example/api/mv_inbox.php?mac="
                + URLEncoder.encode(mac, "UTF-8") + "&since=" + last;
        final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Each timeout is 10 s; expiry and HTTP errors reach the caller as IOException.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            final InputStream in = conn.getInputStream();
            // The "\\A" delimiter matches only at the start of input, so next() returns the entire
            // stream as one token.
            final Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return s.hasNext() ? s.next() : "";
        } finally { conn.disconnect(); }
    }

    /**
     * Expects {"items":[{"id":…},…]}. A missing items array or id throws JSONException, and
     * because "last" is saved only after the loop, a throw leaves it unchanged.
     */
    public static void parse(Context ctx, String body) throws JSONException {
        JSONObject doc = new JSONObject(body);
        JSONArray items = doc.getJSONArray("items");
        int n = items.length();
        SharedPreferences prefs = ctx.getSharedPreferences("mv_push", Context.MODE_PRIVATE);
        long last = prefs.getLong("last", 0);
        long newest = last;
        for (int i = 0; i < n; i++) {
            JSONObject msg = items.getJSONObject(i);
            long id = msg.getLong("id");
            // Each id is compared with the stored value, not the running maximum, so item order
            // does not matter. Example: last=5 and ids 4,7,6 post 7 and 6, then store 7.
            if (id > last) {
                post(ctx, msg);
                if (id > newest) newest = id;
            }
        }
        if (newest > last) {
            prefs.edit().putLong("last", newest).apply();
        }
    }

    /**
     * The id, read as an int, is both the notification id and the PendingIntent request code. Each
     * message therefore gets its own notification and tap intent, and a repeated id replaces the
     * earlier notification.
     */
    public static void post(Context ctx, JSONObject msg) throws JSONException {
        int id = msg.getInt("id");
        NotificationManager mgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder b;
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            mgr.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Nimbus news and offers", NotificationManager.IMPORTANCE_HIGH));
            b = new Notification.Builder(ctx, CHANNEL_ID);
        } else {
            b = new Notification.Builder(ctx);
        }
        b.setContentTitle(msg.optString("title", ""));
        CharSequence body = msg.optString("msg", "");
        b.setContentText(body);
        b.setStyle(new Notification.BigTextStyle().bigText(body));
        b.setColor(ACCENT_COLOR);
        b.setSmallIcon(ctx.getApplicationInfo().icon);
        b.setAutoCancel(true);
        // All defaults: sound, vibration and lights.
        b.setDefaults(Notification.DEFAULT_ALL);
        // If the package has no launch activity, the notification has no tap action. Otherwise the
        // link travels in the "mvl" extra, and NEW_TASK with CLEAR_TASK opens the app in a fresh
        // task.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (launch != null) {
            launch.putExtra("mvl", msg.optString("link", ""));
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pi = PendingIntent.getActivity(ctx, id, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            b.setContentIntent(pi);
        }
        mgr.notify(id, b.build());
    }
}
