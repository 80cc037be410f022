/*
 * Glide target that, once a logo bitmap loads, resizes the loading group's logo view to a fixed
 * height while keeping the bitmap's aspect ratio, then shows the bitmap and makes the view
 * visible. targetHeight and loadingGroup must be set before the load completes.
 */
package com.lansaren.dimensionplus.webview.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class LogoScaleTarget extends SimpleTarget<BitmapDrawable> {
    public int targetHeight;
    public CircleLoadingGroup loadingGroup;

    @Override
    public void onResourceReady(@NonNull BitmapDrawable realLogo, @Nullable Transition<? super BitmapDrawable> transition) {
        Bitmap bitmap = realLogo.getBitmap();
        int realLogoWidth = bitmap.getWidth();
        int realLogoHeight = bitmap.getHeight();
        // Example: a 300×100 bitmap with targetHeight 50 gives a ratio of 0.5, so the view becomes
        // 150×50; the int cast truncates any fractional width.
        float scaleRatio = (float) this.targetHeight / (float) realLogoHeight;
        // The cast requires the logo view's parent to be a RelativeLayout; any other parent's
        // params would throw ClassCastException here.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) CircleLoadingGroup.getLogoView(loadingGroup).getLayoutParams();
        params.width = (int) (scaleRatio * (float) realLogoWidth);
        params.height = this.targetHeight;
        CircleLoadingGroup.getLogoView(loadingGroup).setLayoutParams(params);
        CircleLoadingGroup.getLogoView(loadingGroup).setImageBitmap(bitmap);
        CircleLoadingGroup.getLogoView(loadingGroup).setVisibility(View.VISIBLE);
    }
}
