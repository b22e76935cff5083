/*
 * Runs once per process, before any activity starts: Notice.install first, then Lock.init.
 */
package com.marvel4k.app;

import android.app.Application;

import com.calderex.lock.Lock;
import com.calderex.notice.Notice;

/** The app's start: crash handling and the screen hooks, then the parental lock policy. */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Notice.install(this);
        Lock.init(this);
    }
}
