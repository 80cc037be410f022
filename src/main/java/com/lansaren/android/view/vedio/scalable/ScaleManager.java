/*
 * Builds android.graphics.Matrix scale transforms that place content of imageSize inside a view of
 * viewSize, in fit, crop, inside and actual-size modes. Every mode ends in createPivotMatrix,
 * which turns a PivotPoint into a pivot in view coordinates and passes the factors to
 * createScaleMatrix. The factors are relative to the view rather than the image: (1, 1) leaves
 * content at the full view size, as fitXY does, and image/view ratios give the image's own size.
 * createMatrix maps a ScalableType to one of these methods. Both public sizes are read on every
 * call, so changing them changes later matrices.
 */
package com.lansaren.android.view.vedio.scalable;

import android.graphics.Matrix;

public class ScaleManager {

    public Size viewSize;
    public Size imageSize;

    public ScaleManager(Size viewSize, Size imageSize) {
        this.viewSize = viewSize;
        this.imageSize = imageSize;
    }

    // 图片不超出视图时保持原始大小居中，否则等比缩放居中
    public final Matrix centerInside() {
        // Both dimensions must fit; e.g. a 640x360 image in a 1080x1920 view gives factors 0.593
        // and 0.1875, shrinking the view-sized extent to 640x360 around the centre.
        if (this.imageSize.getWidth() <= viewSize.getWidth() && this.imageSize.getHeight() <= viewSize.getHeight()) {
            return createPivotMatrix(
                    imageSize.getWidth() / (float) viewSize.getWidth(),
                    imageSize.getHeight() / (float) viewSize.getHeight(), PivotPoint.CENTER);
        } else {
            return fitCenter();
        }
    }

    // 图片不超出视图时保持原始大小靠右下，否则等比缩放靠右下
    public final Matrix endInside() {
        // Same test as centerInside; the bottom-right pivot stays fixed, so an image at its own
        // size sits in that corner.
        if (this.imageSize.getWidth() <= viewSize.getWidth() && this.imageSize.getHeight() <= viewSize.getHeight()) {
            return createPivotMatrix(
                    imageSize.getWidth() / (float) viewSize.getWidth(),
                    imageSize.getHeight() / (float) viewSize.getHeight(), PivotPoint.RIGHT_BOTTOM);
        } else {
            return fitEnd();
        }
    }


    public final Matrix fitCenter() {
        return fitTo(PivotPoint.CENTER);
    }


    public final Matrix fitEnd() {
        return fitTo(PivotPoint.RIGHT_BOTTOM);
    }


    public final Matrix fitStart() {
        return fitTo(PivotPoint.LEFT_TOP);
    }

    /**
     * Factors of 1 keep content at exactly the view size, stretching it when aspect ratios differ;
     * the pivot has no effect at scale 1.
     */
    public final Matrix fitXY() {
        return createPivotMatrix(
                1,
                1, PivotPoint.LEFT_TOP);
    }

    // 等比缩放至铺满视图，超出部分裁剪
    public final Matrix cropTo(PivotPoint pivotPoint) {
        // Takes the larger ratio so both sides cover the view. Example: view 1080x1920, image
        // 1920x1080 gives scaleX 0.5625, scaleY 1.778 and factors (3.16, 1); width 1080*3.16 =
        // 3413 = 1920*1.778, so the excess is cut around the pivot.
        float scaleX = viewSize.getWidth() / (float) imageSize.getWidth();
        float scaleY = viewSize.getHeight() / (float) imageSize.getHeight();
        float scale = Math.max(scaleX, scaleY);
        return createPivotMatrix(scale / scaleX, scale / scaleY, pivotPoint);
    }
    

    // 等比缩放至完全显示在视图内
    public final Matrix fitTo(PivotPoint pivotPoint) {
        // Takes the smaller ratio so the whole image shows. Same sizes: scale 0.5625, factors (1,
        // 0.316), giving 1080x607.5, which is 1920x1080 times 0.5625.
        float scaleX = (float) viewSize.getWidth() / (float) imageSize.getWidth();
        float scaleY = (float) viewSize.getHeight() / (float) imageSize.getHeight();
        // A zero image size does not throw; float division gives Infinity, and factors can come
        // out as zero or NaN.
        float scale = Math.min(scaleX, scaleY);
        return createPivotMatrix(scale / scaleX, scale / scaleY, pivotPoint);
    }



    public final Matrix createScaleMatrix(float scaleX, float scaleY, float pivotX, float pivotY) {
        Matrix matrix = new Matrix();
        // setScale with a pivot replaces any earlier transform and keeps the pivot point fixed,
        // which anchors the content there.
        matrix.setScale(scaleX, scaleY, pivotX, pivotY);
        return matrix;
    }
    
    /**
     * Pivots use 0, half or the full view width and height; a null fillPoint throws
     * NullPointerException at the switch.
     */
    public final Matrix createPivotMatrix(float scaleX, float scaleY, PivotPoint fillPoint) {

        switch (fillPoint) {
            case LEFT_TOP:
                return createScaleMatrix(scaleX, scaleY, 0, 0);
            case LEFT_CENTER:
                return createScaleMatrix(scaleX, scaleY, 0, viewSize.getHeight() / 2f);
            case LEFT_BOTTOM:
                return createScaleMatrix(scaleX, scaleY, 0, viewSize.getHeight());
            case CENTER_TOP:
                return createScaleMatrix(scaleX, scaleY, viewSize.getWidth() / 2f, 0);
            case CENTER:
                return createScaleMatrix(scaleX, scaleY, viewSize.getWidth() / 2f, viewSize.getHeight() / 2f);
            case CENTER_BOTTOM:
                return createScaleMatrix(scaleX, scaleY, viewSize.getWidth() / 2f, viewSize.getHeight());
            case RIGHT_TOP:
                return createScaleMatrix(scaleX, scaleY, viewSize.getWidth(), 0);
            case RIGHT_CENTER:
                return createScaleMatrix(scaleX, scaleY, viewSize.getWidth(), viewSize.getHeight() / 2f);
            case RIGHT_BOTTOM:
                return createScaleMatrix(scaleX, scaleY, viewSize.getWidth(), viewSize.getHeight());
            default:
                throw new IllegalArgumentException("Illegal PivotPoint");

        }

    }


    public final Matrix originalSize() {
        return createPivotMatrix(imageSize.getWidth() / (float) viewSize.getWidth(), imageSize.getHeight() / (float) viewSize.getHeight(),
                PivotPoint.LEFT_TOP);
    }


    /**
     * Keeps the image at its own size anchored at pivotPoint with no fitting, so a larger image
     * runs past the view; originalSize is this with LEFT_TOP.
     */
    public final Matrix actualSizeAt(PivotPoint pivotPoint) {

        return createPivotMatrix(imageSize.getWidth() / (float) viewSize.getWidth(), imageSize.getHeight() / (float) viewSize.getHeight(),
                pivotPoint);
    }


    /**
     * Inside and crop types go through fitTo or cropTo, while the plain position types use
     * actualSizeAt; a type not listed returns null and a null type throws NullPointerException.
     */
    public Matrix createMatrix(ScalableType scalableType) {

        switch (scalableType) {
            case NONE:
                return originalSize();
            case FIT_CENTER:
                return fitCenter();
            case FIT_END:
                return fitEnd();
            case FIT_START:
                return fitStart();
            case FIT_XY:
                return fitXY();
            case LEFT_TOP:
                return actualSizeAt(PivotPoint.LEFT_TOP);
            case LEFT_CENTER:
                return actualSizeAt(PivotPoint.LEFT_CENTER);
            case LEFT_BOTTOM:
                return actualSizeAt(PivotPoint.LEFT_BOTTOM);
            case CENTER_TOP:
                return actualSizeAt(PivotPoint.CENTER_TOP);
            case CENTER:
                return actualSizeAt(PivotPoint.CENTER);
            case CENTER_BOTTOM:
                return actualSizeAt(PivotPoint.CENTER_BOTTOM);
            case RIGHT_TOP:
                return actualSizeAt(PivotPoint.RIGHT_TOP);
            case RIGHT_CENTER:
                return actualSizeAt(PivotPoint.RIGHT_CENTER);
            case RIGHT_BOTTOM:
                return actualSizeAt(PivotPoint.RIGHT_BOTTOM);
            case CENTER_INSIDE:
                return centerInside();
            case START_INSIDE:
                return startInside();
            case END_INSIDE:
                return endInside();
            case LEFT_BOTTOM_CROP:
                return cropTo(PivotPoint.LEFT_BOTTOM);
            case LEFT_CENTER_CROP:
                return cropTo(PivotPoint.LEFT_CENTER);
            case LEFT_TOP_CROP:
                return cropTo(PivotPoint.LEFT_TOP);
            case RIGHT_BOTTOM_CROP:
                return cropTo(PivotPoint.RIGHT_BOTTOM);
            case RIGHT_CENTER_CROP:
                return cropTo(PivotPoint.RIGHT_CENTER);
            case RIGHT_TOP_CROP:
                return cropTo(PivotPoint.RIGHT_TOP);
            case CENTER_BOTTOM_CROP:
                return cropTo(PivotPoint.CENTER_BOTTOM);
            case CENTER_TOP_CROP:
                return cropTo(PivotPoint.CENTER_TOP);
            case CENTER_CROP:
                return cropTo(PivotPoint.CENTER);
            default:
                return null;
        }
    }




    // 图片不超出视图时保持原始大小靠左上，否则等比缩放靠左上
    public final Matrix startInside() {
        if (this.imageSize.getWidth() <= viewSize.getWidth() && this.imageSize.getHeight() <= viewSize.getHeight()) {
            return createPivotMatrix(imageSize.getWidth() / (float) viewSize.getWidth(), imageSize.getHeight() / (float) viewSize.getHeight(),
                    PivotPoint.LEFT_TOP);
        } else {
            return fitStart();
        }
    }


}
