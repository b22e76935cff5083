/*
 * Lists one channel's programmes from the "epg" extra. onCreate parses every entry into a
 * CatchUpEpg, builds a plain ListView and fills it through refreshAfterAlarm. refreshAfterAlarm
 * renders each row as a time span plus the text from EpgAlarm.mark, then restarts the reminder
 * monitor. A click hands the programme and the channel to EpgAlarm.fromCatchup.
 */
package com.milerix.ultra.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calderex.epg.EpgAlarm;
import com.calderex.epg.EpgUi;
import com.calderex.rem.Em;
import com.milerix.ultra.apps.BaseActivity;
import com.milerix.ultra.models.CatchUpEpg;
import com.milerix.ultra.utils.Utils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** A channel's programmes (extras "channel" and "epg", the listings as a JSON array); a click sets or removes a reminder. */
public class CatchUpActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * From the "channel" extra; null when the extra is missing.
     */
    String channel;
    final List<CatchUpEpg> epgs = new ArrayList<>();
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channel = getIntent().getStringExtra("channel");
        try {
            // A missing or malformed extra stops the parsing; entries already parsed stay, so the
            // list may be partial or empty.
            JSONArray a = new JSONArray(getIntent().getStringExtra("epg"));
            for (int i = 0; i < a.length(); i++) epgs.add(new CatchUpEpg(a.getJSONObject(i)));
        } catch (Throwable ignored) {}
        list = new ListView(this);
        list.setOnItemClickListener(this);
        setContentView(list);
        refreshAfterAlarm();
    }

    public void refreshAfterAlarm() {
        List<String> rows = new ArrayList<>();
        for (CatchUpEpg e : epgs) {
            String title;
            // Titles go through Utils.decode64String; one that fails to decode shows as blank.
            try { title = Utils.decode64String(e.getTitle()); } catch (Throwable t) { title = ""; }
            rows.add(EpgUi.timeSpan(this, e.getStart_timestamp(), e.getStop_timestamp()) + "  "
                    + EpgAlarm.mark(this, title, e.getStart_timestamp()));
        }
        // The adapter is rebuilt on every call, so each row is drawn again with a fresh mark after
        // a reminder changes.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // A reminder set here is watched at once, not only from the next resumed screen.
        Em.start(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes epgs directly because the rows were built from it in the same order.
        EpgAlarm.fromCatchup(this, epgs.get(position), channel);
    }
}
