/*
 * Runnable that calls Qk.click with the stored activity and tab id, so the call can be posted to
 * run later.
 */
package com.calderex.rem;

import android.app.Activity;

// Clicks the Home tab that a quick action asked for before Home came back.
public class HomeRedirectTask implements Runnable {
    Activity activity;
    String tabId;
    public HomeRedirectTask(Activity activity, String tabId) { this.activity = activity; this.tabId = tabId; }

    @Override
    public void run() { Qk.click(activity, tabId); }
}
