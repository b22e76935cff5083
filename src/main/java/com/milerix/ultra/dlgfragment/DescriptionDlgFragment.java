/*
 * Builds a dialog from its arguments. The title and description go into text views, and Glide
 * loads the poster URL into the background image, with an ImageLoadListener holding both the logo
 * and background views. Key events on the dialog go to Xk.
 */
package com.milerix.ultra.dlgfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.calderex.rem.Xk;
import com.marvel4k.app.R;
import com.milerix.ultra.utils.ImageLoadListener;

/** A title's description (arguments "title", "description", "poster"); Back asks before it closes. */
public class DescriptionDlgFragment extends DialogFragment {
    /**
     * A plain field, so a host must set it again whenever the fragment is recreated.
     */
    public ButtonClickListener listener;

    public interface ButtonClickListener {
        void onCancelClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dlg_description, container, false);
        // requireArguments throws IllegalStateException when the fragment was created without
        // arguments.
        Bundle args = requireArguments();
        ((TextView) v.findViewById(R.id.desc_title)).setText(args.getString("title"));
        ((TextView) v.findViewById(R.id.desc_text)).setText(args.getString("description"));
        ImageView logo = v.findViewById(R.id.desc_logo);
        ImageView background = v.findViewById(R.id.desc_poster);
        Glide.with(this).load(args.getString("poster")).listener(new ImageLoadListener(logo, background)).into(background);
        getDialog().setOnKeyListener(new Xk(this));
        return v;
    }
}
