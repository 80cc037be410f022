/*
 * Keeps a path made of the view's rectangle minus its rounded rectangle and fills it with the
 * corner color. setSize and setRadii rebuild the path, and drawCorners paints it once the size is
 * positive. The paint starts transparent (color 0), so nothing shows until setCornerColor.
 */
package com.cydetec.common.vr.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * Paints the four corners of a view, outside its rounded outline, in the corner color, so the view
 * looks round-cornered on a background of that color (RoundCornerLinearLayout draws it over its
 * children).
 */
public class RoundCornerClipper {
    private final View view;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Holds eight values, an x and a y radius for each corner, in the order addRoundRect expects:
     * top-left, top-right, bottom-right, bottom-left.
     */
    private final float[] radii = new float[8];
    private int width;
    private int height;

    public RoundCornerClipper(View view) {
        this.view = view;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0);
    }

    public void setCornerColor(int color) {
        paint.setColor(color);
        view.invalidate();
    }

    public void setRadii(int topLeft, int topRight, int bottomLeft, int bottomRight) {
        radii[0] = radii[1] = topLeft;
        radii[2] = radii[3] = topRight;
        // Bottom-right comes before bottom-left because the corners are listed clockwise.
        radii[4] = radii[5] = bottomRight;
        radii[6] = radii[7] = bottomLeft;
        updatePath();
        view.invalidate();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        updatePath();
    }

    public void drawCorners(Canvas canvas) {
        if (width > 0 && height > 0) {
            canvas.drawPath(path, paint);
        }
    }

    private void updatePath() {
        path.reset();
        // EVEN_ODD leaves the area covered by both shapes unfilled, so only the four corner pieces
        // outside the rounded outline are painted.
        path.setFillType(Path.FillType.EVEN_ODD);
        RectF bounds = new RectF(0, 0, width, height);
        path.addRect(bounds, Path.Direction.CW);
        path.addRoundRect(bounds, radii, Path.Direction.CW);
    }
}
