/*
 * Collects 3D points on a background HandlerThread and keeps running per-axis minimum and maximum
 * values. It turns those extremes into the eight corners of an axis-aligned box and hands the
 * corners to verticesUpdater. It can then project the corners through worldToScreen to test them
 * against the view, so configure or init must set the view size first. It also derives a sampling
 * interval and a point scale rate from sampleDensity, scale and scalePercent, reporting changes
 * through the callback fields. reset clears everything and bumps a generation counter so queued
 * addPoints work is discarded.
 */
package com.lansaren.android.render.utils

import android.os.Handler
import android.os.HandlerThread
import com.lansaren.android.base.Float2
import com.lansaren.android.base.Float3
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

object AABBManager {
    /**
     * The thread starts on first use, and its single looper runs addPoints and runAfterUpdate
     * tasks strictly in posting order.
     */
    private val exeHandler by lazy {
        val thread = HandlerThread("AABBManager")
        thread.start()
        Handler(thread.looper)
    }

    @JvmField
    val instance = this

    /**
     * Threshold that checkVisibility compares scrollDiff against.
     */
    val baseline = 0

    var verticesUpdater: ((List<Float3>) -> Unit)? = null
    internal var viewWidth: Int = -1
    internal var viewHeight: Int = -1
    /**
     * Until configure replaces it, the projection ignores its input and returns a default Float2.
     */
    var worldToScreen: (Float3) -> Float2 = { Float2() }
    var worldPoints: List<Float3> = mutableListOf()
        private set
    /**
     * Minimums start at Float.MAX_VALUE and maximums at -Float.MAX_VALUE so the first point sets
     * both; while no point has arrived, min is greater than max.
     */
    var minX = Float.MAX_VALUE
    private var minY = Float.MAX_VALUE
    var minZ = Float.MAX_VALUE
    var maxX = -Float.MAX_VALUE
    private var maxY = -Float.MAX_VALUE
    var maxZ = -Float.MAX_VALUE
    private var sampleDensity = 100

    /**
     * -1 means unset; computePointCloudInSample only uses scale when it is above zero.
     */
    private var scale = -1f
    /**
     * Captures the first value ever passed to setScale; reset does not clear it.
     */
    var initialScale: Float? = null

    private var scalePercent = 50 // 表示当前点云的缩放因子百分比

    private var pointCount: Int = 0
    private var pointCloudInSample: Int = 1
    private var pointScaleRate: Float = 1f

    var scaleChanged: (Float) -> Unit = {}

    var pointCloudInSampleChanged: (Int) -> Unit = {}

    var pointCountChange: (Int) -> Unit = {}

    var pointScaleRateChanged: (Float) -> Unit = {}

    /**
     * Written only by computeMinCenterDistance.
     */
    private var minCenterDistance = Float.MAX_VALUE //最近的点距离视窗中心的距离

    var densityFactor = 1f

    private var onBoundsChanged: (() -> Unit)? = null
    private var onUpdated: (() -> Unit)? = null
    private var onMinXChanged: (() -> Unit)? = null
    private var onMaxXChanged: (() -> Unit)? = null
    private var onMinZChanged: (() -> Unit)? = null
    private var onMaxZChanged: (() -> Unit)? = null

    /**
     * After each addPoints pass, onBoundsChanged runs if the XZ bounds grew, then onUpdated runs.
     * Both run on the AABBManager thread.
     */
    fun init(viewWidth: Int, viewHeight: Int, onBoundsChanged: () -> Unit, onUpdated: () -> Unit) {
        this.viewWidth = viewWidth
        this.viewHeight = viewHeight
        this.onBoundsChanged = onBoundsChanged
        this.onUpdated = onUpdated
    }

    fun setOnMinXChanged(block: () -> Unit) {
        onMinXChanged = block
    }

    fun setOnMaxXChanged(block: () -> Unit) {
        onMaxXChanged = block
    }

    fun setOnMinZChanged(block: () -> Unit) {
        onMinZChanged = block
    }

    fun setOnMaxZChanged(block: () -> Unit) {
        onMaxZChanged = block
    }

    fun configure(
        viewWidth: Int, viewHeight: Int, worldToScreen: (Float3) -> Float2,
        verticesUpdater: (points: List<Float3>) -> Unit,
    ) {
        this.viewWidth = viewWidth
        this.viewHeight = viewHeight
        this.worldToScreen = worldToScreen
        this.verticesUpdater = verticesUpdater
    }

    /**
     * Returns false only when hasPointsInView is true, scrollDiff is above baseline and scrollDiff
     * is at least velocity; with velocity 5, scrollDiff 8 gives false and scrollDiff 3 gives true.
     */
    fun checkVisibility(velocity: Float, scrollDiff: Float): Boolean {
        if (!hasPointsInView()) {
            return true
        }

        if (scrollDiff > baseline) {
            if (scrollDiff < velocity) {
                return true
            }
            return false
        }

        return true
    }

    @Synchronized
    fun hasPointsInView(): Boolean {
        if (viewWidth <= 0 || viewHeight <= 0) {
            return false
        }

        if (worldPoints.isEmpty()) return false

        var allPointOutSide = true
        val screenPoints = mutableListOf<Float2>()
        worldPoints.forEach { point ->
            val screenPoint = worldToScreen.invoke(point)
            screenPoints.add(screenPoint)
            if (screenPoint.x >= 0 && screenPoint.x < viewWidth && screenPoint.y >= 0 && screenPoint.y < viewHeight) {
                allPointOutSide = false
            }
        }
        var be = true
        if (allPointOutSide) {
            be = !hasIntersection(screenPoints, viewWidth, viewHeight)
        }
        return be && allPointOutSide
    }


    /**
     * For the eight box corners, quadruples yields 70 groups of four edges, so up to 280 segment
     * tests run; the loop stops at the first hit.
     */
    fun hasIntersection(
        points: List<Float2>,
        viewRectWidth: Int,
        viewRectHeight: Int,
    ): Boolean {
        val viewRect = Rectangle(
            topLeft = Float2(0f, 0f),
            bottomRight = Float2(viewRectWidth.toFloat(), viewRectHeight.toFloat())
        )

        // 四点组合
        val qdlList = quadruples(points)

        // 检查每个四边形是否与视窗矩形相交
        for (quad in qdlList) {
            // 定义四边形的四条边，每条边存储两个端点
            val edges = listOf(
                listOf(quad[0], quad[1]),
                listOf(quad[1], quad[2]),
                listOf(quad[2], quad[3]),
                listOf(quad[3], quad[0])
            )

            // 如果四边形的任何一条边与视窗矩形相交，则返回 true
            for (edge in edges) {
                if (segmentIntersectsRect(edge, viewRect)) {
                    return true
                }
            }
        }
        // 如果没有四边形与视窗矩形相交，则返回 false
        return false
    }

    /**
     * Bounds are inclusive, so a point lying exactly on an edge counts as inside.
     */
    fun isPointInRect(point: Float2, rect: Rectangle): Boolean {
        return point.x >= rect.topLeft.x && point.x <= rect.bottomRight.x &&
                point.y >= rect.topLeft.y && point.y <= rect.bottomRight.y
    }

    /**
     * Uses bounding-box overlap rather than an exact segment test: the segment (-10,5)->(5,-10)
     * against a rect from (0,0) to (100,100) has both endpoints outside and never crosses the
     * rect. Its box from (-10,-10) to (5,5) still overlaps, so the method returns true. Strict
     * comparisons mean a box that only touches an edge does not count.
     */
    fun segmentIntersectsRect(segment: List<Float2>, rect: Rectangle): Boolean {
        fun getSegmentRect(segment: List<Float2>): Rectangle {
            val topLeft = Float2(
                min(segment[0].x, segment[1].x),
                min(segment[0].y, segment[1].y)
            )
            val bottomRight = Float2(
                max(segment[0].x, segment[1].x),
                max(segment[0].y, segment[1].y)
            )
            return Rectangle(topLeft, bottomRight)
        }
        // 如果线段的任一端点在矩形内，则肯定相交
        if (isPointInRect(segment[0], rect) || isPointInRect(segment[1], rect)) {
            return true
        }

        // 放宽条件：检查线段的最小包围盒是否与矩形重叠
        val segmentRect = getSegmentRect(segment)
        return segmentRect.topLeft.x < rect.bottomRight.x && segmentRect.bottomRight.x > rect.topLeft.x &&
                segmentRect.topLeft.y < rect.bottomRight.y && segmentRect.bottomRight.y > rect.topLeft.y
    }

    // 定义矩形数据类
    data class Rectangle(val topLeft: Float2, val bottomRight: Float2) {
        val topRight: Float2 = Float2(bottomRight.x, topLeft.y)
        val bottomLeft: Float2 = Float2(topLeft.x, bottomRight.y)
    }

    // 列出所有不重复的四点组合
    fun quadruples(qdl: List<Float2>): List<List<Float2>> {
        val qdlArrays = mutableListOf<List<Float2>>()
        val size = qdl.size

        for (i in 0 until size) {
            for (j in i + 1 until size) {
                for (k in j + 1 until size) {
                    for (l in k + 1 until size) {
                        val quad = listOf(qdl[i], qdl[j], qdl[k], qdl[l])
                        qdlArrays.add(quad)
                    }
                }
            }
        }
        return qdlArrays
    }


    /**
     * addPoints captures this on the calling thread, and the worker compares it under the lock, so
     * tasks posted before a reset add nothing.
     */
    @Volatile
    private var resetGeneration = 0

    @Synchronized
    fun reset() {
        // Drops queued tasks; a task already running is stopped by the generation check, because
        // reset and that check share this object's lock.
        exeHandler.removeCallbacksAndMessages(null)
        resetGeneration++
        viewWidth = -1
        viewHeight = -1
        minX = Float.MAX_VALUE
        minY = Float.MAX_VALUE
        minZ = Float.MAX_VALUE
        maxX = -Float.MAX_VALUE
        maxY = -Float.MAX_VALUE
        maxZ = -Float.MAX_VALUE
        this.worldToScreen = { Float2() }
        allPoints.clear()
        worldPoints = mutableListOf()
        sampleDensity = 100
        // Called before scaleChanged is cleared, so the old listener still hears the change to -1;
        // setPointCount(0) likewise notifies the old pointCountChange before it is replaced.
        setScale(-1f)
        this.scalePercent = 50
        this.pointCloudInSampleChanged = {}
        setPointCount(0)
        this.pointCountChange = {}
        pointScaleRate = 1f
        this.pointScaleRateChanged = {}
        scaleChanged = {}
        densityFactor = 1f
        this.worldToScreen = { Float2() }
        verticesUpdater = null
        onBoundsChanged = null
        onUpdated = null
        onMinXChanged = null
        onMaxXChanged = null
        onMinZChanged = null
        onMaxZChanged = null
    }

    fun getMinY() = minY

    fun getMaxY() = maxY

    fun setSampleDensity(sampleDensity: Int) {
        this.sampleDensity = sampleDensity
    }

    fun setScalePercent(scalePercent: Int) {
        this.scalePercent = scalePercent
    }

    /**
     * Notifies scaleChanged only when the value differs from the stored one.
     */
    fun setScale(scale: Float) {
        if (initialScale == null) {
            initialScale = scale
        }
        if (this.scale != scale) {
            scaleChanged.invoke(scale)
        }
        this.scale = scale
    }

    fun getScale(): Float {
        return scale
    }

    /**
     * Notifies on every call, even when the count is unchanged.
     */
    fun setPointCount(count: Int) {
        pointCount = count
        pointCountChange.invoke(pointCount)
    }

    fun getPointCount(): Int {
        return pointCount
    }

    // 存储所有已添加的点
    var allPoints: MutableList<Float3> = mutableListOf()
        private set


    @Synchronized
    fun setWorldPoints(points: List<Float3>) {
        worldPoints = points
        verticesUpdater?.invoke(worldPoints)
    }

    // 在工作线程中追加点并更新包围盒顶点
    fun addPoints(points: List<Float3>) {
        val generation = resetGeneration
        exeHandler.post {
            // The old extremes are read before the lock and compared after it, so each moved X or
            // Z edge fires its own callback outside the lock; Y changes fire none.
            val oldMinX = minX
            val oldMaxX = maxX
            val oldMinZ = minZ
            val oldMaxZ = maxZ
            synchronized(this) {
                if (generation != resetGeneration) return@post
                this.allPoints.addAll(points)
                val boundingBox = computeBoundingBox(allPoints)
                setWorldPoints(boundingBox)
            }
            if (minX != oldMinX) onMinXChanged?.invoke()
            if (maxX != oldMaxX) onMaxXChanged?.invoke()
            if (minZ != oldMinZ) onMinZChanged?.invoke()
            if (maxZ != oldMaxZ) onMaxZChanged?.invoke()
            if (minX != oldMinX || maxX != oldMaxX || minZ != oldMinZ || maxZ != oldMaxZ) {
                onBoundsChanged?.invoke()
            }
            onUpdated?.invoke()
        }
    }

    fun runAfterUpdate(r: Runnable) {
        exeHandler.post(r)
    }

    /**
     * Folds points into the stored extremes, which never shrink. The result holds the minZ face as
     * (minX,minY), (maxX,minY), (maxX,maxY), (minX,maxY), then the same four at maxZ. With no
     * points ever added, the corners sit at ±Float.MAX_VALUE.
     */
    fun computeBoundingBox(points: List<Float3>): List<Float3> {
        for (p in points) {
            minX = min(minX, p.x)
            minY = min(minY, p.y)
            minZ = min(minZ, p.z)
            maxX = max(maxX, p.x)
            maxY = max(maxY, p.y)
            maxZ = max(maxZ, p.z)
        }

        return listOf(
            Float3(minX, minY, minZ),
            Float3(maxX, minY, minZ),
            Float3(maxX, maxY, minZ),
            Float3(minX, maxY, minZ),
            Float3(minX, minY, maxZ),
            Float3(maxX, minY, maxZ),
            Float3(maxX, maxY, maxZ),
            Float3(minX, maxY, maxZ),
        )
    }

    fun distance(p1: Float2, p2: Float2): Float {
        val x = abs(p1.x - p2.x)
        val y = abs(p1.y - p2.y)
        return sqrt((x * x + y * y).toDouble()).toFloat()
    }

    fun getPointCloudInSample(): Int {
        return pointCloudInSample
    }

    fun getPointScaleRate(): Float {
        return pointScaleRate
    }

    /**
     * 计算所有点投影到屏幕中心点的最小距离
     */
    fun computeMinCenterDistance(): Float {
        val viewCenter = Float2(viewWidth.toFloat() / 2, viewHeight.toFloat() / 2)
        var distance = Float.MAX_VALUE
        worldPoints.forEach {
            val screenPosition = worldToScreen(it)
            distance = min(distance, distance(screenPosition, viewCenter))
        }
        minCenterDistance = distance
        return distance
    }

    /**
     * 根据采样密度或缩放比例计算点云采样间隔
     */
    fun computePointCloudInSample(): Int {
        if (sampleDensity != 100) {
            densityFactor = 100f - sampleDensity
            if (densityFactor <= 0f) {
                densityFactor = 1f
            }
        } else if (scale > 0f) {
            densityFactor = (scale / 1f).roundToInt().toFloat()
            if (densityFactor <= 0f) {
                densityFactor = 1f
            }
        } else {
            densityFactor = 1f
        }
        var sample = densityFactor.toInt()
        if (sample < 1) {
            sample = 1
        }
        if (pointCloudInSample != sample) {
            pointCloudInSample = sample
            pointCloudInSampleChanged.invoke(sample)
        }
        return sample
    }

    /**
     * 根据缩放百分比和密度因子计算点的缩放比例
     */
    fun computePointScaleRate(): Float {
        // The default scalePercent 50 maps to 1; scalePercent 25 with densityFactor 30 gives 0.5 ×
        // 30 = 15, while zero or negative percent uses 0.02 × densityFactor.
        val percent = scalePercent / 50f
        val rate = (if (percent <= 0f) 0.02f else percent) * densityFactor
        if (pointScaleRate != rate) {
            pointScaleRate = rate
            pointScaleRateChanged.invoke(rate)
        }
        return rate
    }
}
