package com.marvel4k.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milerix.ultra.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The start command (README), not a test: opens the app under Robolectric as a user does (App, the launcher,
 * then Home) against the panel stand-in, and prints what each screen and dialog shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void open() throws Exception {
        boolean own = System.getProperty("panel.url") == null;
        Panel.route();
        if (own) Panel.data(Files.readString(Path.of("stubs/panel/data.json")));
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(screen);
        Intent next = shadowOf(screen).getNextStartedActivity();
        screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // the panel's answers come in on background threads: give them two seconds
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        show(screen);
    }

    static void show(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName());
        print(a.getWindow().getDecorView(), "  ");
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing() || d.getOwnerActivity() != a) continue;
            System.out.println("  == dialog");
            print(d.getWindow().getDecorView(), "    ");
        }
    }

    static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof ProgressBar) System.out.println(indent + "[bar " + ((ProgressBar) v).getProgress() + "%]");
        else if (v instanceof TextView && ((TextView) v).length() > 0) System.out.println(indent + ((TextView) v).getText() + (v.isClickable() ? "  [button]" : ""));
        else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) System.out.println(indent + "[image]");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
    }
}
