/*
 * Runnable for a background thread that finishes a broadcast's asynchronous work. It passes the
 * result of Mvp.fetch to Mvp.parse and then always calls finish on the pending result.
 */
package com.calderex.rem;

import android.content.BroadcastReceiver;
import android.content.Context;

// Fetches the push inbox off the main thread, then ends the broadcast whatever happened.
public class PushFetchTask implements Runnable {
    Context context;
    BroadcastReceiver.PendingResult pending;
    public PushFetchTask(Context context, BroadcastReceiver.PendingResult pending) {
        this.context = context;
        this.pending = pending;
    }

    @Override
    public void run() {
        try {
            Mvp.parse(context, Mvp.fetch(context));
        } catch (Throwable ignored) {
        } finally {
            // finish has to run even after a failure, or the broadcast stays pending; a failure of
            // finish itself is ignored.
            try { pending.finish(); } catch (Throwable ignored) {}
        }
    }
}
