package com.marvel4k.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calderex.loadbar.Cnt;
import com.calderex.loadbar.LoadBar;
import com.calderex.rem.Ctl;
import com.calderex.rem.Guard;
import com.milerix.ultra.activities.HomeActivity;
import com.milerix.ultra.activities.MainActivity;
import com.milerix.ultra.models.EPGChannel;
import com.milerix.ultra.models.MovieModel;
import com.milerix.ultra.models.SeriesModel;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appInstallsTheCrashGuardAndTheScreenHooks() {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof Guard);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNotNull("Life attached the catch-up button", home.getWindow().getDecorView().findViewWithTag("mv_catch"));
    }

    @Test
    public void loadingBarMovesThroughItsPhasesThenHomeOpens() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = c.get();
        TextView text = main.findViewById(R.id.mv_prog_txt);
        Set<String> phases = new LinkedHashSet<>();
        text.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int n) {}
            @Override public void onTextChanged(CharSequence s, int a, int b, int n) { phases.add(s.toString()); }
            @Override public void afterTextChanged(Editable s) {}
        });
        c.start().resume().visible();
        assertEquals(7, phases.size());
        assertEquals(99, ((ProgressBar) main.findViewById(R.id.mv_prog)).getProgress());
        Cnt.set("Loaded 120 channels");
        LoadBar.anim.setCurrentFraction(0.5f);
        Cnt.set(null);
        assertEquals("Loaded 120 channels", text.getText().toString());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void freshSkipsLoadingOnlyForTheSameUserWithinSixHoursAndAllData() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        main.user_id = "u1";
        Ctl.mark(main);
        assertFalse("empty store", Ctl.fresh(main));
        Realm.getDefaultInstance().insert(new MovieModel());
        Realm.getDefaultInstance().insert(new SeriesModel());
        assertFalse("no EPG", Ctl.fresh(main));
        Realm.getDefaultInstance().insert(new EPGChannel());
        assertTrue(Ctl.fresh(main));
        main.user_id = "u2";
        assertFalse("another user", Ctl.fresh(main));
        main.user_id = null;
        Ctl.mark(main);
        main.user_id = "u1";
        assertTrue("mark records nothing without a user", Ctl.fresh(main));
        main.getSharedPreferences("mv_ctl", 0).edit().putLong("ok_t", System.currentTimeMillis() - 21600000L).apply();
        assertFalse("six hours old", Ctl.fresh(main));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
        home.user_id = "u1";
        Ctl.mark(home);
        assertFalse("only the launcher skips", Ctl.fresh(home));
        assertTrue(Ctl.fresh(main));
    }
}
