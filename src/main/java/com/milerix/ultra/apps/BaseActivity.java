/*
 * Gives every screen, in onCreate, the default Realm instance and the user_id saved at sign-in
 * (null when none), so subclasses must call super.onCreate before using either.
 */
package com.milerix.ultra.apps;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import io.realm.Realm;

/** Base of the app's screens: the signed-in user and the local data store. */
public class BaseActivity extends FragmentActivity {
    public String user_id;
    public Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
        // Read once per screen, so a later sign-in does not change the value in screens already
        // created.
        user_id = getSharedPreferences("marvel_prefs", MODE_PRIVATE).getString("user_id", null);
    }
}
