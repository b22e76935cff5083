/*
 * Runnable that opens PlayerActivity on a URL built by mURL.mBaseURl from first and second joined
 * with a slash. Errors while building or starting the intent are ignored.
 */
package com.calderex.rem;

import android.content.Context;
import android.content.Intent;

import com.milerix.ultra.activities.PlayerActivity;
import com.renvavo.niceibo.mURL;

// Opens the player screen on the panel stream <first>/<second>.
public class Gox implements Runnable {
    Context context;
    String first;
    String second;

    public Gox(Context context, String first, String second) {
        this.context = context;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        try {
            // Values are joined as given, so callers encode second themselves, for example with
            // Uri.encode on a channel name.
            Intent i = PlayerActivity.intent(context, mURL.mBaseURl(first + "/" + second));
            // NEW_TASK lets this start from any Context, not only an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Throwable ignored) {}
    }
}
