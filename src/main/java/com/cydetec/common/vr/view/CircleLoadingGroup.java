/*
 * Implements the loading overlay with an animated loading view, a logo image and a circular
 * progress ring, all inflated from a layout into this FrameLayout. The group starts hidden. show
 * makes it visible and starts the animation, and dismiss stops the animation and hides it again.
 * loadLogo fetches an image through Glide. For bitmaps, it resizes the logo view so that its width
 * follows the bitmap's aspect ratio at the logo's natural height.
 */
package com.cydetec.common.vr.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cydetec.common.vr.base.R;
import com.cydetec.common.vr.util.BitmapUtils;
import com.cydetec.imageloader2.loader.GlideApp;

public class CircleLoadingGroup extends AbstractLoadingGroup {

    private VrLoadingView loadingView;
    private ImageView logoView;
    private CircleProgressView progressView;

    public CircleLoadingGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.cl_loading_group_circle, this);
        // Must run after inflate, because init looks up the inflated children by id.
        init();
    }

    private void init() {
        setVisibility(GONE);
        loadingView = (VrLoadingView) findViewById(R.id.loadingView);
        logoView = (ImageView) findViewById(R.id.logoView);
        progressView = (CircleProgressView) findViewById(R.id.progressCircle);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
        loadingView.startLoading();
    }

    @Override
    public void loadLogo(String imagePath) {
        // (1 << 30) - 1 is the largest size a MeasureSpec can hold. AT_MOST with it lets the logo
        // report its natural height before Glide delivers the image.
        int specWidth = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
        int specHeight = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
        logoView.measure(specWidth, specHeight);
        final int logoHeight = logoView.getMeasuredHeight();
        SimpleTarget<Drawable> target = new SimpleTarget<Drawable>() {

            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // A BitmapDrawable is scaled by fitLogo. Any other Drawable type is shown as delivered.
                if (resource instanceof BitmapDrawable) {
                    fitLogo((BitmapDrawable) resource, transition);
                } else {
                    logoView.setImageDrawable(resource);
                }
            }

            // Scales the logo width so that it keeps the bitmap's aspect ratio at the measured height
            public void fitLogo(BitmapDrawable resource, Transition<? super BitmapDrawable> transition) {
                Bitmap bitmap = resource.getBitmap();
                final int bw = bitmap.getWidth();
                final int bh = bitmap.getHeight();
                // Example: a measured height of 60 px and a 300x100 bitmap give a ratio of 0.6, so
                // the view becomes 180x60.
                final float ratio = logoHeight * 1f / bh;
                // The cast requires the logo's parent in the layout to be a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
                layoutParams.width = (int) (bw * ratio);
                layoutParams.height = logoHeight;
                logoView.setLayoutParams(layoutParams);
                logoView.setImageBitmap(bitmap);
            }
        };
        GlideApp.with(getContext()).load(imagePath).into(target);
    }

    @Override
    public void setLogoResource(int resId) {
        logoView.setImageResource(resId);
    }

    @Override
    public void setProgress(Integer progress) {
        // The progress view only stores the value, so invalidate is needed to redraw the ring. A
        // null Integer fails on unboxing.
        progressView.setProgress(progress);
        progressView.invalidate();
    }

    @Override
    public void dismiss() {
        loadingView.stopLoading();
        setVisibility(GONE);
    }

    @Override
    public void release() {
        // Frees only the logo image. The loading animation is stopped by dismiss, not here.
        BitmapUtils.releaseImageView(logoView);
    }

}
