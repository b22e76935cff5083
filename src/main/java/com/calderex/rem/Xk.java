package com.calderex.rem;

import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

import com.milerix.ultra.dlgfragment.DescriptionDlgFragment;

// watches Back on the description dialog. Consumes every Back event
// and opens the themed exit dialog when the key is released.
public class Xk implements DialogInterface.OnKeyListener, Runnable {
    DialogFragment fragment;
    public Xk(DialogFragment fragment) { this.fragment = fragment; }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back is consumed on both down and up, so the default cancel never runs. The exit dialog
        // opens only on release, once per press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                Xit.ask(fragment.getActivity(), this);
            }
            return true;
        }
        return false;
    }

    // Yes on the exit dialog forwards to the fragment's cancel listener
    @Override
    public void run() {
        // The fragment is assumed to be a DescriptionDlgFragment. A null listener means Yes does
        // nothing.
        DescriptionDlgFragment.ButtonClickListener l = ((DescriptionDlgFragment) fragment).listener;
        if (l != null) l.onCancelClick();
    }
}
