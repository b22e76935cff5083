/*
 * Uncaught-exception handler that is chained in front of the one that was the default before it.
 */
package com.calderex.rem;

import android.os.Looper;
import android.util.Log;

// A failure on a background thread is logged and ends that thread only; the main thread's goes on as before.
public class Guard implements Thread.UncaughtExceptionHandler {
    Thread.UncaughtExceptionHandler next;
    public Guard(Thread.UncaughtExceptionHandler next) { this.next = next; }

    /**
     * Each call wraps the current default again, adding one more layer.
     */
    public static void on() {
        Thread.setDefaultUncaughtExceptionHandler(new Guard(Thread.getDefaultUncaughtExceptionHandler()));
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Off the main thread the exception is only logged and goes no further; on the main thread
        // it goes to the previous handler, and with none set nothing more happens.
        if (t != Looper.getMainLooper().getThread()) {
            Log.e("Guard", "Failure on thread " + t.getName(), e);
            return;
        }
        if (next != null) next.uncaughtException(t, e);
    }
}
