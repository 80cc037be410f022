/*
 * Builds android.graphics.Matrix transforms that place content of imageSize inside a view of
 * viewSize. Each scale factor is the wanted content scale divided by the scale that would stretch
 * the content to the view on that axis, so (1, 1) means filling the view exactly. Fit, crop and
 * actual-size strategies work out those factors, and createPivotMatrix turns them into a matrix
 * anchored at a PivotPoint. getMatrix maps a ScalableType to one of these strategies, and the
 * sizes are read again on every call.
 */
package com.lansaren.android.module.pan.vedio.scalable;

import android.graphics.Matrix;

public class ScaleManager {
    public Size viewSize;
    public Size imageSize;

    public ScaleManager(Size viewSize, Size imageSize) {
        this.viewSize = viewSize;
        this.imageSize = imageSize;
    }

    /**
     * 不放大图片(更精确的说是，如果原图小于控件的大小，不缩放图片，等效ScaleType.CENTER)，
     * 如果图片大于控件的大小，缩小图片,使得图片在viewSize内完全可见，和FIT_CENTER相同
     */
    public final Matrix centerInside() {
        //view的尺寸大于图片的大小
        if (imageSize.getWidth() <= viewSize.getWidth() && imageSize.getHeight() <= viewSize.getHeight()) {
            // Example: a 400x300 image in an 800x600 view fits on both axes and is shown at pixel
            // size, centred. A 1000x300 image does not fit and is scaled down by fitCenter.
            return actualSize(PivotPoint.CENTER);
        }
        return fitCenter();
    }

    /**
     * @see ScaleManager#centerInside()
     */
    public final Matrix endInside() {
        //view的尺寸大于图片的大小
        if (imageSize.getWidth() <= viewSize.getWidth() && imageSize.getHeight() <= viewSize.getHeight()) {
            // This uses the same fit test as centerInside but anchors at the bottom-right corner.
            return actualSize(PivotPoint.RIGHT_BOTTOM);
        }
        return fitEnd();
    }

    /**
     * @see ScaleManager#fitTo(PivotPoint)
     */
    public final Matrix fitCenter() {
        return fitTo(PivotPoint.CENTER);
    }

    /**
     * @see ScaleManager#fitTo(PivotPoint)
     */
    public final Matrix fitEnd() {
        return fitTo(PivotPoint.RIGHT_BOTTOM);
    }

    /**
     * @see ScaleManager#fitTo(PivotPoint)
     */
    public final Matrix fitStart() {
        return fitTo(PivotPoint.LEFT_TOP);
    }

    /**
     * 缩放图片，使得图片在viewSize可见(图片可能会被拉变形)，即图片宽度==控件宽度，图片高度==控件高度
     */
    public final Matrix fitXY() {
        // Factors of 1 keep the content stretched to the whole view on both axes, so the pivot has
        // no effect.
        return createPivotMatrix(1, 1, PivotPoint.LEFT_TOP);
    }

    /**
     * 缩放图片，使得图片在viewSize内铺满viewSize(图片的部分区域可能被裁减掉)
     *
     * @param pivotPoint 缩放中心点
     */
    public final Matrix cropTo(PivotPoint pivotPoint) {
        float wScale = viewSize.getWidth() / (float) imageSize.getWidth();
        float hScale = viewSize.getHeight() / (float) imageSize.getHeight();
        // The larger ratio covers the view on both axes. Example: view 1080x1920 and image
        // 1920x1080 give wScale 0.5625 and hScale about 1.778, so the factors are about 3.16 on x
        // and 1 on y, and the image becomes about 3413 px wide and 1920 px tall, overflowing
        // horizontally around the pivot.
        float maxScale = Math.max(wScale, hScale);
        return createPivotMatrix(maxScale / wScale, maxScale / hScale, pivotPoint);
    }

    /**
     * 使得图片完全在viewSize内可见,不超过viewSize
     */
    public final Matrix fitTo(PivotPoint pivotPoint) {
        //计算出宽高分别的缩放比例
        float wScale = viewSize.getWidth() / (float) imageSize.getWidth();
        float hScale = viewSize.getHeight() / (float) imageSize.getHeight();
        // With the same sizes the smaller ratio gives factors 1 on x and about 0.316 on y, so the
        // image becomes 1080x607.5 and lies wholly inside the view.
        float minScale = Math.min(wScale, hScale);
        return createPivotMatrix(minScale / wScale, minScale / hScale, pivotPoint);
    }

    /**
     * 创建缩放矩阵
     */
    public final Matrix createScaleMatrix(float scaleX, float scaleY, float pivotX, float pivotY) {
        Matrix matrix = new Matrix();
        // setScale with a pivot keeps that point fixed, so the content grows or shrinks toward or
        // away from it.
        matrix.setScale(scaleX, scaleY, pivotX, pivotY);
        return matrix;
    }


    public final Matrix createPivotMatrix(float scaleX, float scaleY, PivotPoint pivotPoint) {
        // Pivot coordinates are in view space: the chosen corner, edge midpoint or centre of
        // viewSize. A null pivotPoint makes this switch throw NullPointerException.
        switch (pivotPoint) {
            case LEFT_TOP:
                return createScaleMatrix(scaleX, scaleY, 0, 0);
            case LEFT_CENTER:
                return createScaleMatrix(scaleX, scaleY, 0, viewSize.getHeight() / 2F);
            case LEFT_BOTTOM:
                return createScaleMatrix(scaleX, scaleY, 0, viewSize.getHeight());

            case CENTER_TOP:
                return createScaleMatrix(scaleX, scaleY, viewSize.getWidth() / 2F, 0);
            case CENTER:
                return createScaleMatrix(scaleX, scaleY, viewSize.getWidth() / 2F, viewSize.getHeight() / 2F);
            case CENTER_BOTTOM:
                return createScaleMatrix(scaleX, scaleY, viewSize.getWidth() / 2F, viewSize.getHeight());

            case RIGHT_TOP:
                return createScaleMatrix(scaleX, scaleY, viewSize.getWidth(), 0);
            case RIGHT_CENTER:
                return createScaleMatrix(scaleX, scaleY, viewSize.getWidth(), viewSize.getHeight() / 2F);
            case RIGHT_BOTTOM:
                return createScaleMatrix(scaleX, scaleY, viewSize.getWidth(), viewSize.getHeight());
        }
        // This is reached only for a PivotPoint constant that the switch does not list.
        throw new IllegalArgumentException("Illegal PivotPoint");
    }

    /**
     * 图片不在控件中缩放,保持原始图像的像素原样呈现，以左上角为基准，超出控件的部分隐藏。
     */
    public final Matrix naturalSize() {
        //计算宽高分别的缩放比例
        float wScale = imageSize.getWidth() / (float) viewSize.getWidth();
        float hScale = imageSize.getHeight() / (float) viewSize.getHeight();
        return createPivotMatrix(wScale, hScale, PivotPoint.LEFT_TOP);
    }

    /**
     * 图片不在控件中缩放,保持原始图像的像素原样呈现，以pivotPoint为基准，超出控件的部分隐藏。
     */
    public final Matrix actualSize(PivotPoint pivotPoint) {
        //计算宽高分别的缩放比例
        float wScale = imageSize.getWidth() / (float) viewSize.getWidth();
        // Example: a 400x300 image in an 800x600 view gives 0.5 on both axes, which undoes the
        // stretch to the view so the image appears at 400x300 pixels around the pivot.
        float hScale = imageSize.getHeight() / (float) viewSize.getHeight();
        return createPivotMatrix(wScale, hScale, pivotPoint);
    }

    public Matrix getMatrix(ScalableType scalableType) {
        // Any type not listed here returns null, so callers get no matrix for it.
        switch (scalableType) {
            case NONE:
                return naturalSize();
            case FIT_XY:
                return fitXY();
            case FIT_CENTER:
                return fitCenter();
            case FIT_START:
                return fitStart();
            case FIT_END:
                return fitEnd();

            case LEFT_TOP:
                return actualSize(PivotPoint.LEFT_TOP);
            case LEFT_CENTER:
                return actualSize(PivotPoint.LEFT_CENTER);
            case LEFT_BOTTOM:
                return actualSize(PivotPoint.LEFT_BOTTOM);
            case CENTER_TOP:
                return actualSize(PivotPoint.CENTER_TOP);
            case CENTER:
                return actualSize(PivotPoint.CENTER);
            case CENTER_BOTTOM:
                return actualSize(PivotPoint.CENTER_BOTTOM);
            case RIGHT_TOP:
                return actualSize(PivotPoint.RIGHT_TOP);
            case RIGHT_CENTER:
                return actualSize(PivotPoint.RIGHT_CENTER);
            case RIGHT_BOTTOM:
                return actualSize(PivotPoint.RIGHT_BOTTOM);

            case LEFT_TOP_CROP:
                return cropTo(PivotPoint.LEFT_TOP);
            case LEFT_CENTER_CROP:
                return cropTo(PivotPoint.LEFT_CENTER);
            case LEFT_BOTTOM_CROP:
                return cropTo(PivotPoint.LEFT_BOTTOM);
            case CENTER_TOP_CROP:
                return cropTo(PivotPoint.CENTER_TOP);
            case CENTER_CROP:
                return cropTo(PivotPoint.CENTER);
            case CENTER_BOTTOM_CROP:
                return cropTo(PivotPoint.CENTER_BOTTOM);
            case RIGHT_TOP_CROP:
                return cropTo(PivotPoint.RIGHT_TOP);
            case RIGHT_CENTER_CROP:
                return cropTo(PivotPoint.RIGHT_CENTER);
            case RIGHT_BOTTOM_CROP:
                return cropTo(PivotPoint.RIGHT_BOTTOM);

            case START_INSIDE:
                return startInside();
            case CENTER_INSIDE:
                return centerInside();
            case END_INSIDE:
                return endInside();
        }

        return null;
    }

    public final Matrix startInside() {
        //view的尺寸大于图片的大小
        if (imageSize.getWidth() <= viewSize.getWidth() && imageSize.getHeight() <= viewSize.getHeight()) {
            // This uses the same fit test as centerInside but anchors at the top-left corner.
            return actualSize(PivotPoint.LEFT_TOP);
        }
        return fitStart();
    }
}
