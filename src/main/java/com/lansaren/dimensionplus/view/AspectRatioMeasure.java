package com.lansaren.dimensionplus.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

public class AspectRatioMeasure {

    /**
     * Mutable holder so applyAspectRatio can rewrite either spec in place.
     */
    public static class Spec {
        public int widthSpec;
        public int heightSpec;
    }

    public static boolean isAutoSize(int size) {
        // A height of 0 counts as auto size just like wrap_content, so the ratio decides it.
        return size == ViewGroup.LayoutParams.WRAP_CONTENT || size == 0;
    }

    /**
     * Apply an aspect ratio to a measure spec generated from an override of {@link View#onMeasure}.
     *
     * @param spec              the width and height measure specs to be modified
     * @param aspectRatio       the desired aspect ratio (width / height). Non-positive values leave the spec unchanged.
     * @param lp                the layout params of the view being measured
     * @param horizontalPadding the horizontal padding of the view
     * @param verticalPadding   the vertical padding of the view
     */

    public static void applyAspectRatio(final Spec spec, float aspectRatio, @Nullable ViewGroup.LayoutParams lp, int horizontalPadding, int verticalPadding) {
        // A non-positive ratio or missing layout params leaves both specs untouched.
        if (aspectRatio <= 0 || lp == null) {
            return;
        }
        if (isAutoSize(lp.height)) {
            // height is auto size (0 or wrap_content), adjust height from width
            int originWidthSize = View.MeasureSpec.getSize(spec.widthSpec) - horizontalPadding;
            // Width 1000, no padding and ratio 2.0 give a height of 500.
            int adjustHeightSize = (int) (originWidthSize / aspectRatio + verticalPadding);
            // resolveSize bounds the result by the incoming height spec: an EXACTLY size wins and
            // an AT_MOST limit caps it. The outcome is always EXACTLY.
            spec.heightSpec = View.MeasureSpec.makeMeasureSpec(View.resolveSize(adjustHeightSize, spec.heightSpec), View.MeasureSpec.EXACTLY);
        } else {
            // height is set precisely, adjust width.
            int originHeightSize = View.MeasureSpec.getSize(spec.heightSpec) - verticalPadding;
            // Height 400, no padding and ratio 2.0 give a width of 800.
            int adjustWidthSize = (int) (originHeightSize * aspectRatio + horizontalPadding);
            spec.widthSpec = View.MeasureSpec.makeMeasureSpec(View.resolveSize(adjustWidthSize, spec.widthSpec), View.MeasureSpec.EXACTLY);
        }
    }

    public static void measureAspectRatio(Spec spec, float aspectRatio, ViewGroup viewGroup) {
        ViewGroup.LayoutParams lp = viewGroup.getLayoutParams();
        // Padding is read but not applied to the ratio.
        viewGroup.getPaddingLeft();
        viewGroup.getPaddingRight();
        viewGroup.getPaddingTop();
        viewGroup.getPaddingBottom();
        // Passing 0 for both paddings applies the ratio to the full measured size.
        applyAspectRatio(spec, aspectRatio, lp, 0, 0);
    }
}
