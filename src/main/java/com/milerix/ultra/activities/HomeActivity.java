package com.milerix.ultra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.marvel4k.app.R;
import com.milerix.ultra.apps.BaseActivity;
import com.renvavo.niceibo.activity.aaaaaaaaaaSportList;

/** Home: the Live, Movies and Series sections and the Sports entry. */
public class HomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }

    public void openSports(View v) {
        startActivity(new Intent(this, aaaaaaaaaaSportList.class));
    }
}
