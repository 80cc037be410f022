/*
 * Builds a Matrix that places content of contentSize inside a view of viewSize for each
 * ScalableType. Every mode comes down to a scale about a pivot of the view: pivotMatrix turns a
 * PivotPoint into view coordinates, and scaleMatrix builds the matrix. Scale factors are relative
 * to the content already stretched to the view size, so 1,1 fills the view and content/view
 * restores the original size. Both sizes must be non-zero, because the float divisions would
 * otherwise produce infinity or NaN.
 */
package com.lansaren.android.player.video.scalable;

import android.graphics.Matrix;
import com.lansaren.android.view.vedio.scalable.Size;
import com.lansaren.android.view.vedio.scalable.ScalableType;

/**
 * 变换管理器
 * 计算缩放{@link ScalableType}下的transform矩阵
 */
public class ScaleManager {

    public Size viewSize;//View视图大小
    public Size contentSize;//内容原始大小，视频或者图片

    public ScaleManager(Size viewSize, Size contentSize) {
        this.viewSize = viewSize;
        this.contentSize = contentSize;
    }

    /**
     * 填充显示
     * 非等比缩放，填充视图大小
     */
    public final Matrix fitXY() {
        // A scale of 1,1 leaves the view-filling stretch in place, so the content's ratio is not
        // kept; the pivot has no effect at scale 1.
        return pivotMatrix(1, 1, PivotPoint.LEFT_TOP);
    }

    /**
     * 按照原始比例填充居中显示
     * 居中等比缩放
     * 内容小于视图大小，原始居中显示，任意轴超出视图大小，进行缩小
     */
    public final Matrix centerInside() {
        // Content that fits on both axes is shown at its own size. If either axis is larger, the
        // content is scaled down to fit with its ratio kept. Example: 300x200 in a 600x400 view
        // gives 0.5,0.5 about the view center.
        if (contentSize.getWidth() <= viewSize.getWidth() && contentSize.getHeight() <= viewSize.getHeight()) {
            return originalSizeAt(PivotPoint.CENTER);
        } else {
            return fitCenter();
        }
    }

    /**
     * 从顶部开始填充显示
     * 缩放规则同{@link #fitStart()} 但起始位置为顶部或者左测
     */
    public final Matrix startInside() {
        if (contentSize.getWidth() <= viewSize.getWidth() && contentSize.getHeight() <= viewSize.getHeight()) {
            return originalSizeAt(PivotPoint.LEFT_TOP);
        } else {
            return fitStart();
        }
    }

    /**
     * 从底部开始填充显示，同{@link #startInside()}
     * 缩放规则同{@link #fitEnd()} 但起始位置为底部或右侧
     */
    public final Matrix endInside() {
        if (contentSize.getWidth() <= viewSize.getWidth() && contentSize.getHeight() <= viewSize.getHeight()) {
            return originalSizeAt(PivotPoint.RIGHT_BOTTOM);
        } else {
            return fitEnd();
        }
    }

    /**
     * 按内容比例居中填充
     * 居中等比缩放
     * 全部内容显示，宽高任意轴填充视图
     * 不裁剪
     */
    public final Matrix fitCenter() {
        return fitMatrix(PivotPoint.CENTER);
    }

    /**
     * 按内容比例顶部填充
     * 居上等比缩放
     * 同上，从顶部或左侧显示
     */
    public final Matrix fitStart() {
        return fitMatrix(PivotPoint.LEFT_TOP);
    }

    /**
     * 底部或右侧填充
     * 居下或右等比缩放
     * 同上，从底部或右侧显示
     */
    public final Matrix fitEnd() {
        return fitMatrix(PivotPoint.RIGHT_BOTTOM);
    }

    /**
     * 裁剪填充
     * 按枢轴位置等比缩放
     * 较小轴填满视图，超出部分裁剪
     */
    public final Matrix cropMatrix(PivotPoint pivotPoint) {
        // Example: view 1000x500 and content 400x400 give scaleWidth 2.5 and scaleHeight 1.25,
        // with a max of 2.5. The factors become 1 and 2, so the content covers 1000x1000 and the
        // vertical overflow is cut.
        float scaleWidth = (float) viewSize.getWidth() / contentSize.getWidth();
        float scaleHeight = (float) viewSize.getHeight() / contentSize.getHeight();
        float maxScale = Math.max(scaleWidth, scaleHeight);
        float widthScale = maxScale / scaleWidth;
        float heightScale = maxScale / scaleHeight;
        return pivotMatrix(widthScale, heightScale, pivotPoint);
    }

    /**
     * 按枢轴位置等比缩放
     * 全部内容显示，不裁剪
     */
    public final Matrix fitMatrix(PivotPoint pivotPoint) {
        // Same example: the min of 1.25 gives factors 0.5 and 1, so the content shows as 500x500
        // inside the 1000x500 view, with empty bands at the sides.
        float scaleWidth = (float) viewSize.getWidth() / contentSize.getWidth();
        float scaleHeight = (float) viewSize.getHeight() / contentSize.getHeight();
        float minScale = Math.min(scaleWidth, scaleHeight);
        float widthScale = minScale / scaleWidth;
        float heightScale = minScale / scaleHeight;
        return pivotMatrix(widthScale, heightScale, pivotPoint);
    }

    /**
     * 原始大小填充
     * 居左上
     */
    public final Matrix originalSize() {
        return originalSizeAt(PivotPoint.LEFT_TOP);
    }


    public final Matrix originalSizeAt(PivotPoint pivotPoint) {
        // Dividing content by view undoes the stretch: 300x200 in a 600x400 view gives 0.5,0.5.
        float sx = (float) contentSize.getWidth() / viewSize.getWidth();
        float sy = (float) contentSize.getHeight() / viewSize.getHeight();
        return pivotMatrix(sx, sy, pivotPoint);
    }

    /**
     * 根据枢轴位置缩放变换
     */
    public final Matrix pivotMatrix(float sx, float sy, PivotPoint pivotPoint) {
        // Pivot coordinates are in view pixels. The pivot stays fixed while everything else scales
        // toward or away from it, so RIGHT_BOTTOM keeps shrunken content in the bottom-right
        // corner.
        switch (pivotPoint) {
            case LEFT_TOP:
                return scaleMatrix(sx, sy, 0, 0);
            case LEFT_CENTER:
                return scaleMatrix(sx, sy, 0, viewSize.getHeight() / 2F);
            case LEFT_BOTTOM:
                return scaleMatrix(sx, sy, 0, viewSize.getHeight());
            case CENTER_TOP:
                return scaleMatrix(sx, sy, viewSize.getWidth() / 2F, 0);
            case CENTER:
                return scaleMatrix(sx, sy, viewSize.getWidth() / 2F, viewSize.getHeight() / 2F);
            case CENTER_BOTTOM:
                return scaleMatrix(sx, sy, viewSize.getWidth() / 2F, viewSize.getHeight());
            case RIGHT_TOP:
                return scaleMatrix(sx, sy, viewSize.getWidth(), 0);
            case RIGHT_CENTER:
                return scaleMatrix(sx, sy, viewSize.getWidth(), viewSize.getHeight() / 2F);
            case RIGHT_BOTTOM:
                return scaleMatrix(sx, sy, viewSize.getWidth(), viewSize.getHeight());
            default:
                // Reached only if PivotPoint gains a constant that has no case here.
                throw new IllegalArgumentException("Illegal PivotPoint");
        }
    }

    /**
     * 缩放矩阵
     */
    public final Matrix scaleMatrix(float sx, float sy, float px, float py) {
        // A new Matrix is made on each call, so callers may change the result freely.
        Matrix matrix = new Matrix();
        matrix.setScale(sx, sy, px, py);
        return matrix;
    }

    /**
     * 按缩放类型获取缩放变换矩阵
     */
    public Matrix getScaleMatrix(ScalableType scalableType) {

        // A null scalableType throws NullPointerException here, as any switch on an enum does.
        switch (scalableType) {

            case NONE:
                return originalSize();
            case FIT_XY:
                return fitXY();
            case FIT_CENTER:
                return fitCenter();
            case FIT_START:
                return fitStart();
            case FIT_END:
                return fitEnd();
            case LEFT_TOP:
                return originalSizeAt(PivotPoint.LEFT_TOP);
            case LEFT_CENTER:
                return originalSizeAt(PivotPoint.LEFT_CENTER);
            case LEFT_BOTTOM:
                return originalSizeAt(PivotPoint.LEFT_BOTTOM);
            case CENTER_TOP:
                return originalSizeAt(PivotPoint.CENTER_TOP);
            case CENTER:
                return originalSizeAt(PivotPoint.CENTER);
            case CENTER_BOTTOM:
                return originalSizeAt(PivotPoint.CENTER_BOTTOM);
            case RIGHT_TOP:
                return originalSizeAt(PivotPoint.RIGHT_TOP);
            case RIGHT_CENTER:
                return originalSizeAt(PivotPoint.RIGHT_CENTER);
            case RIGHT_BOTTOM:
                return originalSizeAt(PivotPoint.RIGHT_BOTTOM);
            case LEFT_TOP_CROP:
                return cropMatrix(PivotPoint.LEFT_TOP);
            case LEFT_CENTER_CROP:
                return cropMatrix(PivotPoint.LEFT_CENTER);
            case LEFT_BOTTOM_CROP:
                return cropMatrix(PivotPoint.LEFT_BOTTOM);
            case CENTER_TOP_CROP:
                return cropMatrix(PivotPoint.CENTER_TOP);
            case CENTER_CROP:
                return cropMatrix(PivotPoint.CENTER);
            case CENTER_BOTTOM_CROP:
                return cropMatrix(PivotPoint.CENTER_BOTTOM);
            case RIGHT_TOP_CROP:
                return cropMatrix(PivotPoint.RIGHT_TOP);
            case RIGHT_CENTER_CROP:
                return cropMatrix(PivotPoint.RIGHT_CENTER);
            case RIGHT_BOTTOM_CROP:
                return cropMatrix(PivotPoint.RIGHT_BOTTOM);
            case START_INSIDE:
                return startInside();
            case CENTER_INSIDE:
                return centerInside();
            case END_INSIDE:
                return endInside();

        }
        // Reached only for a ScalableType constant without a case above, so the caller gets null
        // instead of a matrix.
        return null;
    }
}
