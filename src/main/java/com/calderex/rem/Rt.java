/*
 * Runnable that loads a poster model into the background image again with Glide, with an
 * ImageLoadListener built from logo and background; errors are ignored.
 */
package com.calderex.rem;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.milerix.ultra.utils.ImageLoadListener;

// The one retry of a failed poster load.
public class Rt implements Runnable {
    ImageView bg;
    ImageView logo;
    Object model;
    public Rt(ImageView bg, ImageView logo, Object model) { this.bg = bg; this.logo = logo; this.model = model; }

    @Override
    public void run() {
        try { Glide.with(bg).load(model).listener(new ImageLoadListener(logo, bg)).into(bg); } catch (Throwable ignored) {}
    }
}
