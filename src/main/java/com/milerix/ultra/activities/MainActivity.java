package com.milerix.ultra.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.calderex.loadbar.LoadBar;
import com.calderex.rem.Ctl;
import com.calderex.rem.DelayedOpen;
import com.marvel4k.app.R;
import com.milerix.ultra.apps.BaseActivity;

/** The launcher: the loading screen, then Home. */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (!Ctl.fresh(this)) {
            // This project holds no data loader, so there is nothing to wait for.
            LoadBar.finish(this);
            new Handler(Looper.getMainLooper()).postDelayed(new DelayedOpen(this), 1000L);
        }
    }
}
