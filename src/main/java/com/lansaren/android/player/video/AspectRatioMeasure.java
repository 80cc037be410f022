/*
 * Rewrites a pair of measure specs in place so a view keeps a width-to-height ratio. measure reads
 * the view's layout params and passes them to applyAspectRatio with zero padding. When the layout
 * height is wrap_content or 0, applyAspectRatio keeps the width and derives the height. Otherwise
 * it keeps the height and derives the width, and the derived spec is made EXACTLY.
 */
package com.lansaren.android.player.video;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/**
 * 等比例缩放计算
 */
public class AspectRatioMeasure {

    /**
     * 等比例计算
     *
     * @param spec        要调整的测量规范
     * @param aspectRatio 期望的宽高比
     * @param params      目标元素参数
     * @param width       水平内容
     * @param height      垂直内容填充
     */
    public static void applyAspectRatio(
            final Spec spec,
            final float aspectRatio,
            final @Nullable ViewGroup.LayoutParams params,
            final int width,
            final int height
    ) {
        // A non-positive ratio or missing layout params leaves both specs unchanged.
        if (aspectRatio <= 0 || params == null) {
            return;
        }
        if (isWrapContent(params.height)) {// 基于限定宽度调整
            final int measuredWidth = View.MeasureSpec.getSize(spec.width);
            // Example: measured width 800, ratio 16/9 and no padding give 800 / 1.778 = 450,
            // truncated to an int.
            final int optimalHeight = (int) ((measuredWidth - width) / aspectRatio + height);
            // resolveSize applies the parent's limit: under AT_MOST 300 a computed 450 becomes
            // 300, and under EXACTLY the parent's size wins over the ratio.
            spec.height = View.MeasureSpec.makeMeasureSpec(
                    View.resolveSize(optimalHeight, spec.height),
                    View.MeasureSpec.EXACTLY
            );
        } else {// 基于限定高度调整
            final int measuredHeight = View.MeasureSpec.getSize(spec.height);
            // Example: height 450 and ratio 2.0 give a width of 900.
            final int optimalWidth = (int) ((measuredHeight - height) * aspectRatio + width);
            spec.width = View.MeasureSpec.makeMeasureSpec(
                    View.resolveSize(optimalWidth, spec.width),
                    View.MeasureSpec.EXACTLY
            );
        }
    }

    public static void measure(final Spec spec, final float aspectRatio, ViewGroup viewGroup) {
        final ViewGroup.LayoutParams lp = viewGroup.getLayoutParams();
        viewGroup.getPaddingLeft();
        viewGroup.getPaddingRight();
        viewGroup.getPaddingTop();
        viewGroup.getPaddingBottom();
        // 内边距不参与计算
        applyAspectRatio(spec, aspectRatio, lp, 0, 0);
    }

    public static boolean isWrapContent(final int length) {
        // A height of 0 is treated the same as WRAP_CONTENT.
        return length == 0 || length == ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Mutable holder that lets applyAspectRatio return both specs by overwriting them.
     */
    public static class Spec {
        public int width, height;
    }

}
