/*
 * Loading overlay that inflates its circle layout into itself and stays hidden until showLoading
 * makes it visible, starts the VrLoadingView animation and assigns the powered-by and logo images.
 */
package com.lansaren.dimensionplus.webview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lansaren.dimensionplus.R;

public class CircleLoadingGroup extends AbstractLoadingGroup {

    public ImageView powerByView;
    public ImageView logoView;
    public VrLoadingView loadingView;

    public CircleLoadingGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.rs_loading_group_circle, this);
        // Must run after inflation, because findViewById only finds the children once the layout
        // has been added to this group.
        initViews();
    }

    /**
     * Static accessor that LogoScaleTarget uses to resize and fill the logo once a remote image
     * arrives.
     */
    public static ImageView getLogoView(CircleLoadingGroup group) {
        return group.logoView;
    }

    public final void initViews() {
        setVisibility(GONE);
        loadingView = findViewById(R.id.loadingView);
        logoView = findViewById(R.id.logoView);
        powerByView = findViewById(R.id.img_powerby);
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        loadingView.startLoading();
        powerByView.setImageResource(R.drawable.ic_powerby);
        // Calling showLoading after LogoScaleTarget has filled the logo replaces that bitmap with
        // the bundled drawable.
        logoView.setImageResource(R.drawable.ic_logoname);

    }

    /**
     * Progress is ignored here; this variant shows only the animation.
     */
    @Override
    public void setProgress(Integer progress) {

    }

}
