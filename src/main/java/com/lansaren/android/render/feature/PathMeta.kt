/*
 * A Meta whose shape comes from its point list. createPath builds a closed outline through the
 * points, and isClosedPath reports true, while drawing and bounds are left empty.
 */
package com.lansaren.android.render.feature

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF

class PathMeta : Meta(0F, 0F) {
    var points: List<Point>  = listOf()
    private fun toPath(): Path {
        val path = Path()
        // An empty point list yields an empty path.
        if (points.isEmpty()) return path
        if (points.size == 1) {
            val point = points[0]
            // A single point becomes a circle of radius 1, so the path still has an area.
            path.addCircle(point.x, point.y, 1F, Path.Direction.CW)
        } else {
            val startPoint = points[0]
            path.moveTo(startPoint.x, startPoint.y)
            for (i in 1 until points.size) {
                path.lineTo(points[i].x, points[i].y)
            }
            // Closing joins the last point back to the first, so three points form a triangle.
            path.close()
        }

        return path
    }

    override fun createPath(): Path {
        return toPath()
    }
    override fun draw(canvas: Canvas) {
        //nothing to do!
    }

    override fun computeBounds(outBounds: RectF) {
        //nothing to do!
    }

    override fun isClosedPath(): Boolean {
        return true
    }


}
