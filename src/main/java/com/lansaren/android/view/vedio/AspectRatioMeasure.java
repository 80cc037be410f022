/*
 * Turns a pair of measure specs into one that keeps a width-to-height ratio. When the layout
 * height is WRAP_CONTENT or 0, the height becomes an exact spec computed from the width size;
 * otherwise the width is computed from the height size. The Spec object carries the specs in and
 * out, and only one of its fields is rewritten on each call.
 */
package com.lansaren.android.view.vedio;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

public class AspectRatioMeasure {
    public static class Spec {
        public int width;
        public int height;
    }

    public static void applyAspectRatio(Spec inOutMeasureSpec, float aspectRatio, @Nullable ViewGroup.LayoutParams layoutParams, int paddingHorizontal, int paddingVertical) {
        // With no layout params or a ratio of 0 or less, the specs pass through unchanged.
        if (aspectRatio <= 0 || layoutParams == null) {
            return;
        }

        if (isWrapOrZero(layoutParams.height)) {
            int widthSpecSize = View.MeasureSpec.getSize(inOutMeasureSpec.width);
            widthSpecSize -= paddingHorizontal;

            // Example: width 1080 and ratio 2 give a height of 540; the cast truncates any
            // fraction.
            int finalHeight = (int) (widthSpecSize / aspectRatio + paddingVertical);
            // resolveSize keeps the computed height under UNSPECIFIED, caps it at the parent's
            // size under AT_MOST, and takes the parent's size under EXACTLY.
            finalHeight = View.resolveSize(finalHeight, inOutMeasureSpec.height);

            inOutMeasureSpec.height = View.MeasureSpec.makeMeasureSpec(finalHeight, View.MeasureSpec.EXACTLY);
            return;
        }

        int heightSpecSize = View.MeasureSpec.getSize(inOutMeasureSpec.height);
        heightSpecSize -= paddingVertical;

        // Example: height 300 and ratio 2 give a width of 600, which resolveSize then fits to the
        // parent's width spec.
        int finalWidth = (int) (heightSpecSize * aspectRatio + paddingHorizontal);
        finalWidth = View.resolveSize(finalWidth, inOutMeasureSpec.width);

        inOutMeasureSpec.width = View.MeasureSpec.makeMeasureSpec(finalWidth, View.MeasureSpec.EXACTLY);
    }

    public static boolean isWrapOrZero(int dimenConstraint) {
        return (dimenConstraint == ViewGroup.LayoutParams.WRAP_CONTENT) || dimenConstraint == 0;
    }

    public static void measure(Spec inOutMeasureSpec, float aspectRatio, ViewGroup view) {
        final ViewGroup.LayoutParams vlp = view.getLayoutParams();

        final int paddingHorizontal = view.getPaddingLeft() + view .getPaddingRight();
        final int paddingVertical = view.getPaddingTop() + view.getPaddingBottom();
        // padding is read but not applied to the ratio
        applyAspectRatio(inOutMeasureSpec, aspectRatio, vlp, 0, 0);
    }

}
