package com.calderex.rem;

import android.app.Dialog;
import android.view.View;

// listener for the Yes/No exit dialog buttons. Dismisses the dialog first,
// then runs the optional callback. null callback acts as plain No button.
public class ExitButtonListener implements View.OnClickListener {
    Dialog dialog;
    Runnable onDone;
    public ExitButtonListener(Dialog dialog, Runnable onDone) {
        this.dialog = dialog;
        this.onDone = onDone;
    }
    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, so it is gone even if the callback closes the activity or
        // throws.
        dialog.dismiss();
        if (onDone != null) onDone.run();
    }
}
