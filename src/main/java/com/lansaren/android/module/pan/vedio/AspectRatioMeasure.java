package com.lansaren.android.module.pan.vedio;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

public class AspectRatioMeasure {

    public static class Spec {
        public int widthSpec;
        public int heightSpec;
    }

    public static void measureWithRatio(Spec spec, float aspectRatio, ViewGroup view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        view.getPaddingLeft();
        view.getPaddingRight();
        view.getPaddingTop();
        view.getPaddingBottom();
        // Padding is passed as 0, so the ratio applies to the whole view including its padding.
        AspectRatioMeasure.applyAspectRatio(spec, aspectRatio, lp, 0, 0);
    }

    /**
     * Update the widthSpec or heightSpec according to the given aspectRatio.
     * This method won't update the widthSpec and heightSpec at the same time.
     * <p>
     * If the height of lp is 0 or WRAP_CONTENT, this method will apply the aspectRatio to
     * the height of this view. Otherwise, it will apply the aspectRatio to the width of this view.
     * </p>
     *
     * @param spec        The Spec which will be updated by this method
     * @param aspectRatio The ratio of this view's width to its height
     * @param lp          The layout params of this view
     */
    public static void applyAspectRatio(Spec spec, float aspectRatio, @Nullable ViewGroup.LayoutParams lp, int horizontalPadding,int verticalPadding) {
        // A ratio of 0 or less, or missing layout params, leaves both specs as given.
        if (aspectRatio <= 0 || lp == null) return;

        if (isWrapContent(lp.height)) {
            int width = View.MeasureSpec.getSize(spec.widthSpec)-horizontalPadding;
            // For example, width 1080 with ratio 2 gives height 540. resolveSize keeps an EXACTLY
            // parent height or caps at an AT_MOST one, and the result is forced to EXACTLY.
            int height = (int) (width / aspectRatio+verticalPadding);
            spec.heightSpec = View.MeasureSpec.makeMeasureSpec(
                    View.resolveSize(height, spec.heightSpec), View.MeasureSpec.EXACTLY);
        } else {
            int height = View.MeasureSpec.getSize(spec.heightSpec)-verticalPadding;
            // For example, height 540 with ratio 2 gives width 1080, resolved against the width
            // spec the same way.
            int width = (int) (height * aspectRatio+horizontalPadding);
            spec.widthSpec = View.MeasureSpec.makeMeasureSpec(
                    View.resolveSize(width, spec.widthSpec), View.MeasureSpec.EXACTLY);
        }
    }

    public static boolean isWrapContent(int value) {
        // A height of 0 counts as WRAP_CONTENT, so the height is then derived from the width.
        return value == 0 || value == ViewGroup.LayoutParams.WRAP_CONTENT;
    }

}
