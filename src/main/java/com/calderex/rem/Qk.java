/*
 * Maps short action codes stored under qk_<index> in the mv_sport preferences to navigation. A
 * code opens HomeActivity on an optional tab, opens the CatchHub page host, starts another
 * activity, shows a Ui dialog or toggles mute. Tab changes across activities go through the static
 * pend field: home stores the tab name and starts HomeActivity, and resume, when it runs on
 * HomeActivity, takes the value and schedules a HomeRedirectTask. resume also wraps the window
 * callback in a proxy and calls several other helpers.
 */
package com.calderex.rem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.Window;

import com.milerix.ultra.activities.HomeActivity;
import com.milerix.ultra.activities.SettingActivity;
import com.renvavo.niceibo.activity.aaaaaaaaaaSportList;

import java.lang.reflect.Proxy;

// Quick actions: home tabs are reached through HomeActivity, other features are opened directly.
public class Qk {

    /**
     * Tab resource name waiting for HomeActivity, or null. Being static, it is shared by all
     * activities in the process.
     */
    public static String pend;

    static void start(Activity a, Class<?> cls) {
        a.startActivity(new Intent(a, cls));
    }

    // Open HomeActivity, optionally navigating to a specific tab by resource-name.
    static void home(Activity a, String tabId) {
        // Already on the home screen: click the tab in place rather than relaunching, and keep
        // pend untouched.
        if (a.getClass().getSimpleName().equals("HomeActivity")) {
            if (tabId != null) click(a, tabId);
            return;
        }
        pend = tabId;
        Intent i = new Intent(a, HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity forward and finishes the
        // activities above it, rather than stacking a second copy.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        a.startActivity(i);
    }

    // Open CatchHub with an optional page.
    public static void hub(Activity a, String page) {
        Intent i = new Intent(a, CatchHub.class);
        // Without a page, no "u" extra is added and CatchHub opens with its own default.
        if (page != null) i.putExtra("u", page);
        a.startActivity(i);
    }

    // Perform a click on the view found by resource-name, if present.
    public static void click(Activity a, String attr) {
        try {
            // Views are resolved by resource name at runtime. If nothing is found no click
            // happens, and any exception is swallowed.
            int id = a.getResources().getIdentifier(attr, "id", a.getPackageName());
            View v = a.findViewById(id);
            if (v != null) v.performClick();
        } catch (Throwable ignored) {}
    }

    // Runs the quick action stored under qk_<index>; returns whether one was handled.
    public static boolean run(Activity a, int idx) {
        // Returns true only when a known code ran without throwing. An empty value, an unknown
        // code or an exception returns false. Example: qk_3="live" calls home(a, "ly_live") and
        // returns true.
        try {
            String code = a.getSharedPreferences("mv_sport", Context.MODE_PRIVATE)
                    .getString("qk_" + idx, "");
            if (code.length() == 0) return false;
            if (code.equals("home"))          home(a, null);
            else if (code.equals("live"))     home(a, "ly_live");
            else if (code.equals("movies"))   home(a, "ly_movie");
            else if (code.equals("series"))   home(a, "ly_series");
            else if (code.equals("catchup"))  hub(a, null);
            else if (code.equals("sports"))   start(a, aaaaaaaaaaSportList.class);
            else if (code.equals("speed"))    hub(a, "mv_speed.html");
            else if (code.equals("settings")) start(a, SettingActivity.class);
            else if (code.equals("reminders")) Ui.reminders(a);
            else if (code.equals("sleep"))    Ui.sleepPicker(a);
            else if (code.equals("search"))   hub(a, "mv_search.html");
            else if (code.equals("mute")) {
                ((AudioManager) a.getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_TOGGLE_MUTE, AudioManager.FLAG_SHOW_UI);
            } else return false;
            return true;
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Fs, Dp and Ctl run outside the try, so their exceptions reach the caller; everything after
     * them is guarded.
     */
    public static void resume(Activity a) {
        Fs.cut(a);
        Dp.tip(a);
        Dp.wire(a);
        Ctl.run(a);
        try {
            Window w = a.getWindow();
            if (w == null) return;
            Window.Callback cb = w.getCallback();
            // The proxy check stops a callback from being wrapped again on later resumes.
            if (cb != null && !Proxy.isProxyClass(cb.getClass())) {
                Window.Callback h = (Window.Callback) Proxy.newProxyInstance(
                        Window.Callback.class.getClassLoader(),
                        new Class[]{Window.Callback.class},
                        new WindowProxyHandler(a, cb));
                w.setCallback(h);
            }
            Em.start(a);
            Watch.arm(a);
            // pending tab redirect after start(HomeActivity)
            String pt = pend;
            if (pt != null && a.getClass().getSimpleName().equals("HomeActivity")) {
                // pend is cleared before the post, so one stored tab leads to one redirect. The
                // 600 ms delay lets HomeActivity lay out its views first.
                pend = null;
                w.getDecorView().postDelayed(new HomeRedirectTask(a, pt), 600);
            }
        } catch (Throwable ignored) {}
    }
}
