package com.lansaren.android.render.feature

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF

open class Point
/**
 * 创建一个含有坐标的 Point 对象
 *
 * @param x X 坐标
 * @param y Y 坐标
 */
    (
    /**
     * X 坐标
     */
    x: Float,

    /**
     * Y 坐标
     */
    y: Float
) : Meta(x, y) {
    // A Point only carries coordinates and draws nothing itself.
    override fun draw(canvas: Canvas) {

    }

    override fun computeBounds(outBounds: RectF) {
    }

    /**
     * 变换坐标点
     *
     * @param mat 变换矩阵
     */
    fun transform(mat: Matrix) {
        // mapPoints writes the result into the array, so the values are copied back into x and y.
        val position = floatArrayOf(x, y)
        mat.mapPoints(position)
        x = position[0]
        y = position[1]
    }
}
