/*
 * Implements the loading overlay with a horizontal SeekBar as the progress bar, a logo image and
 * an animated loading view. They are inflated into this FrameLayout, which stays hidden until show
 * is called. Logos load straight into the image view through Glide, without resizing it.
 */
package com.cydetec.common.vr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.cydetec.common.vr.base.R;
import com.cydetec.common.vr.util.BitmapUtils;
import com.cydetec.imageloader2.loader.GlideApp;

public class HorizontalLoadingGroup extends AbstractLoadingGroup {

    private VrLoadingView loadingView;
    private ImageView logoView;
    private SeekBar progressBar;

    public HorizontalLoadingGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.cl_loading_group_horizontal, this);
        init();
    }

    private void init() {
        setVisibility(GONE);
        logoView = (ImageView) findViewById(R.id.logoView);
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        loadingView = (VrLoadingView) findViewById(R.id.vrLoadingView);
    }

    @Override
    public void loadLogo(String url) {
        // The current drawable is the placeholder, so the previous logo stays visible until the
        // new image arrives. dontAnimate drops Glide's transition.
        GlideApp
                .with(getContext())
                .load(url)
                .dontAnimate()
                .placeholder(logoView.getDrawable())
                .into(logoView);
    }

    @Override
    public void setLogoResource(int resId) {
        logoView.setImageResource(resId);
    }

    @Override
    public void setProgress(Integer progress) {
        // SeekBar keeps the value within its own range, from 0 to its max.
        progressBar.setProgress(progress);
    }

    @Override
    public void dismiss() {
        loadingView.stopLoading();
        setVisibility(GONE);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
        loadingView.startLoading();
    }

    @Override
    public void release() {
        BitmapUtils.releaseImageView(logoView);
    }
}
