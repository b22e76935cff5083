/*
 * Shows the settings as a plain list and dispatches a tap by its position. The quick-keys entry
 * reads the codes qk_1 to qk_9 from the mv_sport preferences and shows each key with its action
 * name. The user then picks a key and an action, and the action's code is stored back under that
 * key. CODES and ACTIONS are parallel arrays: the name at index i labels the code at index i.
 */
package com.milerix.ultra.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calderex.lock.Lock;
import com.calderex.rem.Cd;
import com.calderex.rem.Ui;
import com.calderex.rem.Upd;
import com.milerix.ultra.apps.BaseActivity;

import java.util.Arrays;

/** Settings: update check, parental lock, reminders, sleep timer and the quick keys 1-9. */
public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * onItemClick dispatches on these positions, so reordering or inserting an entry changes which
     * action each row runs.
     */
    static final String[] ENTRIES = {"Check for updates", "Parental lock", "Reminders", "Sleep timer", "Quick keys"};
    // The action codes that Qk.run knows, and their names.
    static final String[] CODES = {"", "home", "live", "movies", "series", "catchup", "sports", "speed",
            "settings", "reminders", "sleep", "search", "mute"};
    static final String[] ACTIONS = {"None", "Home", "Live TV", "Movies", "Series", "Catch-up", "Sports",
            "Speed test", "Settings", "Reminders", "Sleep timer", "Search", "Mute"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ENTRIES));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) Upd.show(this);
        else if (position == 1) Lock.openGate(this);
        else if (position == 2) Ui.reminders(this);
        else if (position == 3) Ui.sleepPicker(this);
        else quickKeys();
    }

    void quickKeys() {
        String[] keys = new String[9];
        for (int i = 0; i < 9; i++) {
            String code = getSharedPreferences("mv_sport", MODE_PRIVATE).getString("qk_" + (i + 1), "");
            // A missing key reads as the empty string and an unknown code gives indexOf -1, which
            // Math.max turns into 0, so both show None. A stored code movies is at index 3 and
            // shows as Key 1: Movies.
            keys[i] = "Key " + (i + 1) + ": " + ACTIONS[Math.max(0, Arrays.asList(CODES).indexOf(code))];
        }
        Cd.skin(new AlertDialog.Builder(this).setTitle("Quick keys").setItems(keys, new KeyPick()).show());
    }

    // A picked key: choose its action.
    class KeyPick implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface d, int which) {
            Cd.skin(new AlertDialog.Builder(SettingActivity.this).setTitle("Key " + (which + 1))
                    .setItems(ACTIONS, new ActionPick(which + 1)).show());
        }
    }

    class ActionPick implements DialogInterface.OnClickListener {
        final int key;
        ActionPick(int key) { this.key = key; }

        @Override
        public void onClick(DialogInterface d, int which) {
            // Choosing None stores the empty string, which reads back as None.
            getSharedPreferences("mv_sport", MODE_PRIVATE).edit().putString("qk_" + key, CODES[which]).apply();
        }
    }
}
