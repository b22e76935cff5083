package com.calderex.rem;

import android.app.Dialog;
import android.view.View;

// small reusable click listener that just dismisses the dialog
public class DismissListener implements View.OnClickListener {
    Dialog dialog;
    /**
     * The listener only dismisses the dialog. Update dialogs use it for OK.
     */
    public DismissListener(Dialog dialog) { this.dialog = dialog; }
    @Override
    public void onClick(View v) { dialog.dismiss(); }
}
