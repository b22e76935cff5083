/*
 * Glide listener that switches between a logo view and a background image view as a load fails or
 * succeeds. On the first failure it tags the logo "r" and, if there is a model, posts an Rt built
 * from both views and the model after 3 s. A repeat failure, or one with no model, shows
 * poster_none instead. Both callbacks return false, so Glide still updates its target itself.
 */
package com.milerix.ultra.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calderex.rem.Rt;
import com.marvel4k.app.R;

public class ImageLoadListener implements RequestListener<Drawable> {
    public final ImageView imageLogo;
    public final ImageView imageView;

    public ImageLoadListener(ImageView logo, ImageView backgroundImage) {
        this.imageLogo = logo;
        this.imageView = backgroundImage;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        imageLogo.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        // An untagged logo has not been retried yet: mark it and schedule one retry
        if (imageLogo.getTag() == null) {
            // The tag is never cleared in this class, so each logo gets at most one scheduled
            // retry.
            imageLogo.setTag("r");
            if (model != null) {
                imageLogo.postDelayed(new Rt(imageView, imageLogo, model), 3000);
                return false;
            }
        }
        // Fallback for a logo already tagged, or for a failure with no model.
        imageLogo.setImageResource(R.drawable.poster_none);
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Make image visible when done
        imageView.setVisibility(View.VISIBLE);
        imageLogo.setVisibility(View.GONE);
        return false;
    }
}
