/*
 * Shows a reminder dialog for an upcoming programme from a catch-up guide entry, and lets the user
 * add or remove a reminder stored through Rem, keyed by channel and start time. fromCatchup turns
 * away programmes that have already started, fills the inflated dialog and wires its two buttons.
 * The confirm button either removes the reminder or adds it; adding also beeps and asks once for
 * notification permission, and both paths then ask a CatchUpActivity to refresh. mark lets guide
 * lists prefix reminded titles with an alarm clock. Every helper swallows Throwable, so no failure
 * reaches the caller.
 */
package com.calderex.epg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.milerix.ultra.activities.CatchUpActivity;
import com.milerix.ultra.models.CatchUpEpg;
import com.milerix.ultra.utils.Utils;
import com.calderex.rem.Rem;
import com.calderex.rem.Ui;
import com.marvel4k.app.R;

import java.util.List;

public class EpgAlarm {
    public static String curChannel;

    /**
     * Acts only for an Activity on API 33 or later that lacks POST_NOTIFICATIONS. The
     * "rem_np_asked" flag is saved before the request, so the user is asked at most once even
     * after a denial.
     */
    static void askNotify(Context c) {
        try {
            if (Build.VERSION.SDK_INT < 33 || !(c instanceof Activity)) return;
            if (c.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) return;
            SharedPreferences sp = c.getSharedPreferences("marvel_prefs", Context.MODE_PRIVATE);
            if (sp.getInt("rem_np_asked", 0) != 0) return;
            sp.edit().putInt("rem_np_asked", 1).apply();
            ((Activity) c).requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 7732);
        } catch (Throwable ignored) { }
    }

    /**
     * Contexts other than CatchUpActivity are ignored.
     */
    static void refresh(Context c) {
        try { if (c instanceof CatchUpActivity) ((CatchUpActivity) c).refreshAfterAlarm(); }
        catch (Throwable ignored) { }
    }

    /**
     * A null ringtone is skipped, and playback errors are swallowed.
     */
    public static void beep(Context c) {
        try {
            Ringtone r = RingtoneManager.getRingtone(c, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (r != null) r.play();
        } catch (Throwable ignored) { }
    }

    // Looks the view up by resource name, falling back to the given id
    static TextView tv(View root, Context c, String name, int dfl) {
        try { return root.findViewById(Ui.res(c, name, "id", dfl)); } catch (Throwable t) { return null; }
    }

    /**
     * A null title, no matching reminder or a failed lookup all return the title unchanged.
     */
    public static String mark(Context c, String title, long start) {
        try { if (title != null && Rem.hasTitle(c, title, start)) return "⏰ " + title; } catch (Throwable ignored) { }
        return title;
    }

    public static void fromCatchup(final Context c, final CatchUpEpg e, final String channel) {
        // A null entry returns without any dialog or toast.
        if (e == null) return;
        try {
            long start = e.getStart_timestamp(), stop = e.getStop_timestamp(), now = Rem.nowSec();
            // Times are in seconds. With start 1000 and stop 2000, now 1500 gives the "on now"
            // toast and now 2500 gives "catch-up only"; only start > now reaches the dialog.
            if (start <= now) {
                Ui.toast(c, now < stop
                        ? "This programme is on now — open Live TV to watch it."
                        : "This is catch-up only — open an upcoming programme to set a reminder.");
                return;
            }
            String ttl;
            // A title that fails to decode, or decodes to null, is shown as empty.
            try { ttl = Utils.decode64String(e.getTitle()); } catch (Throwable t) { ttl = ""; }
            if (ttl == null) ttl = "";
            // set is read once when the dialog opens, so the confirm button acts on that state and
            // not on later changes.
            final boolean set = Rem.has(c, channel, start);
            final String titleCopy = ttl;

            // Any of these lookups may return null, so every view is checked before use below.
            View v = LayoutInflater.from(c).inflate(Ui.res(c, "dlg_reminder", "layout", R.layout.dlg_reminder), null);
            TextView tvHead = tv(v, c, "rm_title", R.id.rm_title);
            TextView tvProg = tv(v, c, "rm_program", R.id.rm_program);
            TextView tvTime = tv(v, c, "rm_time", R.id.rm_time);
            TextView tvCh = tv(v, c, "rm_channel", R.id.rm_channel);
            TextView tvNote = tv(v, c, "rm_note", R.id.rm_note);
            TextView btnNo = tv(v, c, "rm_no", R.id.rm_no);
            final TextView btnYes = tv(v, c, "rm_yes", R.id.rm_yes);

            if (tvHead != null) tvHead.setText(set ? "⏰  Reminder Is Set" : "⏰  Set a Reminder");
            if (tvProg != null) tvProg.setText(ttl);
            if (tvTime != null) tvTime.setText(EpgUi.timeSpan(c, start, stop));
            if (tvCh != null) tvCh.setText("📺  " + channel + "   ·   starts " + Ui.rel(start));
            // lead is minutes before the start; 0 or less means at the start. For example, lead 5
            // gives "5 minutes before it starts" and lead 1 gives "1 minute".
            int lead = Rem.lead(c);
            if (tvNote != null) tvNote.setText(set ? "This programme is in your reminders. Remove it?"
                    : (lead <= 0 ? "We’ll switch to this channel automatically when it starts."
                    : "We’ll switch to this channel automatically " + lead + (lead == 1 ? " minute" : " minutes") + " before it starts."));
            if (btnYes != null) btnYes.setText(set ? "Remove Reminder" : "Yes, Remind Me");
            if (btnNo != null) btnNo.setText(set ? "Keep" : "No");

            // The dialog is built before the listeners so they can dismiss it.
            final AlertDialog dlg = new AlertDialog.Builder(c, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setView(v).create();
            if (btnYes != null) btnYes.setOnClickListener(new View.OnClickListener() { public void onClick(View x) {
                try {
                    // The remove and add calls both use channel and start as the key.
                    if (set) { Rem.remove(c, channel, start); Ui.toast(c, "🗑  Reminder removed"); }
                    else { Rem.add(c, channel, titleCopy, start, stop); beep(c); Ui.toast(c, "⏰  Reminder set — we’ll switch automatically."); askNotify(c); }
                    refresh(c);
                } catch (Throwable ignored) { }
                // This is a separate try, so the dialog still closes when the store update throws.
                try { dlg.dismiss(); } catch (Throwable ignored) { }
            }});
            if (btnNo != null) btnNo.setOnClickListener(new View.OnClickListener() { public void onClick(View x) {
                try { dlg.dismiss(); } catch (Throwable ignored) { }
            }});
            dlg.show();
            // A transparent window, so only the inflated layout is drawn.
            try { if (dlg.getWindow() != null) dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); } catch (Throwable ignored) { }
            // Posting delays the focus request until the dialog is laid out, so the confirm button
            // starts focused.
            if (btnYes != null) btnYes.post(new Runnable() { public void run() { try { btnYes.requestFocus(); } catch (Throwable ignored) { } } });
        } catch (Throwable ignored) { }
    }

    /**
     * Only the activity is used; list and s are ignored, and any failure is swallowed.
     */
    public static void pickFromList(final Activity activity, List list, String s) {
        try { Ui.reminders(activity); } catch (Throwable ignored) { }
    }
}
