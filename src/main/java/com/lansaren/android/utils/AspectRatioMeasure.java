/*
 * Rewrites a width and height MeasureSpec pair so that a view keeps a given width-to-height ratio.
 * applyAspectRatio reads the view's layout params and padding and hands them to measure. measure
 * fixes one dimension from the other and writes the result back into the mutable Spec, which the
 * caller then uses for measuring.
 */
package com.lansaren.android.utils;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

public class AspectRatioMeasure {

    public static void applyAspectRatio(Spec spec, float ratio, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();


        measure(spec, ratio,
                params,
                view.getPaddingLeft() + view.getPaddingRight(),
                view.getPaddingTop() + view.getPaddingBottom()
        );
    }

    public static void measure(Spec spec, float ratio, @Nullable ViewGroup.LayoutParams params,
                               int paddingHorizontal, int paddingVertical) {
        // A ratio of zero or less, or missing layout params, leaves both specs untouched.
        if (ratio <= 0 || params == null) {
            return;
        }
        // With a wrap-content height, the height is derived from the width. Example: width 400,
        // horizontal padding 20, ratio 2 and vertical padding 10 give (400-20)/2+10 = 200. That
        // value is then clamped by the incoming height spec and made EXACTLY.
        if (isWrapContent(params.height)) {
            int specWidth = View.MeasureSpec.getSize(spec.widthSpec);
            int desiredHeight = (int) ((specWidth - paddingHorizontal) / ratio + paddingVertical);
            desiredHeight = View.resolveSize(desiredHeight, spec.heightSpec);
            spec.heightSpec = View.MeasureSpec.makeMeasureSpec(desiredHeight, View.MeasureSpec.EXACTLY);
        } else {
            // Otherwise the height is taken as given, and the width becomes content height times
            // ratio plus horizontal padding.
            int specHeight = View.MeasureSpec.getSize(spec.heightSpec);
            int desiredWidth = (int) ((specHeight - paddingVertical) * ratio + paddingHorizontal);
            desiredWidth = View.resolveSize(desiredWidth, spec.widthSpec);
            spec.widthSpec = View.MeasureSpec.makeMeasureSpec(desiredWidth, View.MeasureSpec.EXACTLY);
        }
    }

    public static boolean isWrapContent(int length) {
        // A height of 0 is treated the same as WRAP_CONTENT.
        return length == 0 || length == ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public static class Spec {
        public int widthSpec;
        public int heightSpec;
    }
}
