/*
 * Shows a screen whose entire content is one text view reading Sports, built in code without a
 * layout.
 */
package com.renvavo.niceibo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** The sports screen. */
public class aaaaaaaaaaSportList extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate call is required, or Android throws when the activity starts.
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("Sports");
        setContentView(title);
    }
}
