/*
 * Adapts Glide to the UnicornImageLoader interface so the SDK's image requests are decoded as
 * bitmaps by Glide. Loading works only asynchronously: loadImageSync returns null, and loadImage
 * reports each outcome through the listener it is given. Every request goes through the stored
 * application context.
 */
package com.lansaren.dimensionplus.mine.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

public class GlideImageLoader implements UnicornImageLoader {

    public final Context appContext;

    public GlideImageLoader(Context appContext) {
        // Keeps the application context so Glide requests are tied to the app's lifetime rather
        // than to an activity that may be destroyed.
        this.appContext = appContext.getApplicationContext();
    }

    @Nullable
    @Override
    public Bitmap loadImageSync(String uri, int width, int height) {
        return null;
    }

    @Override
    public void loadImage(String uri, int width, int height, final ImageLoaderListener loadListener) {

        // A zero or negative size, for example 0 by 300, turns both dimensions into SIZE_ORIGINAL,
        // so Glide decodes at the image's own size rather than getting a non-positive target size.
        if (width <= 0 || height <= 0) {
            width = Target.SIZE_ORIGINAL;
            height = Target.SIZE_ORIGINAL;
        }

        Glide.with(appContext)
                .asBitmap()
                .load(uri)
                .into(new SimpleTarget<Bitmap>(width, height) {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // The listener may be null. The failure message appends the error
                        // drawable's string form, which reads "null" when none is given.
                        if (loadListener != null)
                            loadListener.onLoadFailed(new Throwable("failed: " + errorDrawable));
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (loadListener != null)
                            loadListener.onLoadComplete(resource);
                    }
                });

    }


}
