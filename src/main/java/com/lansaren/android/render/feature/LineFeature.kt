/*
 * Draws and edits a straight line between two anchor points, with a text label, a flip arrow and a
 * delete icon, and tracks a scale derived from the line's length. onDraw wraps drawLine in a layer
 * that is translucent when the feature is disabled. drawLine recomputes the midpoint and angle,
 * then builds a matrix whose origin sits on the midpoint and whose x axis runs from the left
 * anchor to the right one. The end brackets and label are drawn in that rotated frame, while the
 * selected line and anchor dots use screen coordinates. Listeners set up in init flip the label,
 * delete the feature, and lock it while an anchor is pressed; onDrag moves one or both anchors and
 * turns the new length back into a scale through the ratio setScale stored.
 */
package com.lansaren.android.render.feature

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import androidx.core.graphics.drawable.toBitmap
import com.lansaren.android.getDimensionForScreen
import com.lansaren.android.base.RsBase
import com.lansaren.android.render.R
import com.lansaren.android.render.feature.points.BitmapPoint
import com.lansaren.android.render.feature.points.CirclePoint
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.sqrt

/**
 * The anchor points passed in are replaced in init by new white CirclePoints at the same
 * coordinates, so later drags move those new objects rather than the caller's. onDelete and
 * onChange receive this feature.
 */
open class LineFeature constructor(
    id: String,
    group: String,
    var pointAnchorLeft: Point,
    var pointAnchorRight: Point,
    var mirrored: Boolean,
    var onDelete: ((BaseFeature) -> Unit)? = null,
    var onChange: ((BaseFeature) -> Unit)? = null
) : BaseFeature(id, group) {

    companion object {
        /**
         * Companion paints are shared by every instance. Any draw step that changes one
         * (strokeWidth on grayBorderPaint, pathEffect on blueLinePaint) sets the value itself
         * before drawing. This dark paint draws the unselected line and ticks and fills the
         * unselected label.
         */
        val whiteLinePaint by lazy {
            Paint().apply {
                color = Color.parseColor("#2D2D31")
                strokeWidth = getDimensionForScreen(R.dimen.rsdp4, R.dimen.pd4)
                isAntiAlias = true
                style = Paint.Style.FILL
            }
        }

        /**
         * Thin white paint for the four edges of the bracket rectangle shown while selected.
         */
        val whiteLinePaint2 by lazy {
            Paint().apply {
                color = Color.WHITE
                strokeWidth = getDimensionForScreen(R.dimen.rsdp2, R.dimen.pd2)
                isAntiAlias = true
                style = Paint.Style.FILL
            }
        }


        /**
         * The strokeWidth given here is overwritten on each use: 3 for the unselected end ticks, 2
         * for the selected bracket, 1 for the unselected label border.
         */
        val grayBorderPaint by lazy {
            Paint().apply {
                color = Color.parseColor("#C3D0FF")
                strokeWidth = getDimensionForScreen(R.dimen.rsdp4, R.dimen.pd4)
                isAntiAlias = true
                style = Paint.Style.FILL
            }
        }

        /**
         * Draws the selected line and also fills the selected label; drawLine swaps its pathEffect
         * between dashEffect and solidEffect every frame.
         */
        val blueLinePaint by lazy {
            Paint().apply {
                color = Color.parseColor("#485DFF")
                strokeWidth = getDimensionForScreen(R.dimen.rsdp4, R.dimen.pd4)
                isAntiAlias = true
                style = Paint.Style.FILL
            }
        }

        /**
         * Text colour for the unselected label; selectedTextPaint below is the white variant used
         * on the blue label.
         */
        val normalTextPaint by lazy {
            Paint().apply {
                color = Color.parseColor("#2D2D31")
                textSize = getDimensionForScreen(R.dimen.rsdp20, R.dimen.pd20).toFloat()
                isAntiAlias = true
            }
        }

        val selectedTextPaint by lazy {
            Paint().apply {
                color = Color.WHITE
                textSize = getDimensionForScreen(R.dimen.rsdp20, R.dimen.pd20).toFloat()
                isAntiAlias = true
            }
        }
    }

    /**
     * Pixels of anchor distance per one unit of scale. setScale sets it, and onDrag divides the
     * new distance by it.
     */
    private var unitLength: Float = 0f
    /**
     * Example: setScale(2) at a distance of 200 gives unitLength 100; dragging an anchor until the
     * distance is 300 makes scale 3.
     */
    private var scale: Float = 0f
    private var lastScale: Float = 0f
    var dragging = false


    /**
     * Flip icon shown while selected, rsdp13 square. It is the icon that carries the click
     * listener and gets the drawing matrix in drawLine; the unselected icon only copies its
     * position and rotation.
     */
    val arrowPointSelected by lazy {
        val size = getDimensionForScreen(R.dimen.rsdp13, R.dimen.pd13).toInt()
        val bitmap =
            RsBase.application.resources.getDrawable(R.drawable.render_icon_feature_arrow_selected)
                .toBitmap(size, size)
        val ret = object : BitmapPoint(
            size / 2f,
            bitmap
        ) {}
        ret.apply {
            paint2.isAntiAlias = true
            locked = false
        }
    }

    /**
     * Drawn in place of the selected icon when the feature is not selected; it has no click
     * listener of its own.
     */
    val arrowPointUnSelected by lazy {
        val size = getDimensionForScreen(R.dimen.rsdp13, R.dimen.pd13).toInt()
        val bitmap =
            RsBase.application.resources.getDrawable(R.drawable.render_icon_feature_arrow_unselected)
                .toBitmap(size, size)
        BitmapPoint(
            size / 2f,
            bitmap
        ).apply {
            paint2.isAntiAlias = true
        }
    }

    /**
     * Delete icon, whose click calls onDelete. It doubles as the top-right corner of topPath: on
     * the line's right end when unselected or locked, and rsdp26 above it when selected.
     */
    val pointTopRight by lazy {
        val size = getDimensionForScreen(R.dimen.rsdp16, R.dimen.pd16).toInt()
        val bitmap =
            RsBase.application.resources.getDrawable(R.drawable.render_feature_ic_delete)
                .toBitmap(size, size)
        val ret = object : BitmapPoint(
            size / 2f,
            bitmap
        ) {}
        ret.apply {
            paint2.isAntiAlias = true
        }
    }

    /**
     * Blue ring drawn under each white anchor dot only while selected. drawLine copies the anchor
     * position into it every frame, so its lazily captured start coordinates matter only before
     * the first draw.
     */
    val pointAnchorLeftBg by lazy {
        val radius = getDimensionForScreen(R.dimen.rsdp6, R.dimen.pd6)
        CirclePoint(radius, pointAnchorLeft.x, pointAnchorLeft.y).apply {
            paint.color = Color.parseColor("#485DFF")
            paint.isAntiAlias = true
        }
    }

    val pointAnchorRightBg by lazy {
        val radius = getDimensionForScreen(R.dimen.rsdp6, R.dimen.pd6)
        CirclePoint(radius, pointAnchorRight.x, pointAnchorRight.y).apply {
            paint.color = Color.parseColor("#485DFF")
            paint.isAntiAlias = true
        }
    }

    /**
     * Centre handle, recentred in init and at the start of every drawLine. Clicking it while
     * selected flips mirrored; dragging it moves the whole line.
     */
    val midPoint =
        CirclePoint(
            getDimensionForScreen(R.dimen.rsdp15, R.dimen.pd15),
            0f,
            0f)

    /**
     * Label contents. Empty text still yields a padded label box, because drawTextLabel adds
     * padding and arrow width to the text bounds.
     */
    var text: String = ""

    var mirrorDeleteTips: String =
        RsBase.application.getString(R.string.rs_text_feature_mirror_delete_tips)

    //外边框路径
    private val topPath = PathMeta()
    /**
     * Band rsdp8 above and below the line. Unlike topPath, its corners stay at that size in every
     * state; topPath collapses onto the line unless the feature is selected and unlocked.
     */
    private val bottomPath = PathMeta()

    /**
     * Rebuilt at each drawLine and used both for canvas.concat and for the transform calls on the
     * corner points, so both see the same placement.
     */
    private val matrix = Matrix()

    var showArrow = true

    private val textBounds = Rect()
    private val labelRect = RectF()
    private val textPath = Path()
    /**
     * A 5 px dash followed by a 5 px gap, marking the line while it is locked.
     */
    private val dashEffect = DashPathEffect(floatArrayOf(5f, 5f, 5f, 5f), 1f)
    /**
     * Used for the blue line whenever the feature is not locked.
     */
    private val solidEffect = DashPathEffect(floatArrayOf(0f, 0f, 0f, 0f), 1f)

    /**
     * Reused by onDraw to size the alpha layer to the current clip.
     */
    private val clipBounds = Rect()

    /**
     * Zero-radius corner of topPath; drawEndpoints and drawSelectedEnds move it.
     */
    private val leftCorner: CirclePoint

    private lateinit var topLeftCorner: CirclePoint

    private lateinit var topRightCorner: CirclePoint

    private lateinit var bottomLeft: CirclePoint
    private lateinit var bottomRight: CirclePoint

    private lateinit var lowerLeft: CirclePoint
    private lateinit var lowerRight: CirclePoint

    init {
        // Wrap each incoming anchor in a white dot of 0.9 × rsdp5 radius that keeps its x and y.
        // The blue background ring is slightly larger at rsdp6, so it shows as an outline.
        pointAnchorLeft = pointAnchorLeft.let {
            val radius = getDimensionForScreen(R.dimen.rsdp5, R.dimen.pd5)
            CirclePoint(radius * 0.9f, it.x, it.y).apply {
                paint.color = Color.parseColor("#FFFFFF")
                paint.isAntiAlias = true
            }
        }

        pointAnchorRight = pointAnchorRight.let {
            val radius = getDimensionForScreen(R.dimen.rsdp5, R.dimen.pd5)
            CirclePoint(radius * 0.9f, it.x, it.y).apply {
                paint.color = Color.parseColor("#FFFFFF")
                paint.isAntiAlias = true
            }
        }

        // Radius 0 keeps this corner as a pure position used by topPath.
        leftCorner = CirclePoint(0f, 0f, 0f)

        // Delete works in any state, unlike the mirror toggles below, which require Selected.
        pointTopRight.onClickListener = object : Meta.OnClickListener {
            override fun onClick(meta: Meta) {
                onDelete?.invoke(this@LineFeature)
            }
        }

        // Flips the label direction only when selected. invalidateView runs before onChange, so
        // the redraw is requested before listeners react.
        arrowPointSelected.onClickListener = object : Meta.OnClickListener {
            override fun onClick(meta: Meta) {
                if (status != Status.Selected) {
                    return
                }
                mirrored = !mirrored
                invalidateView()
                onChange?.invoke(this@LineFeature)
            }
        }

        // Same toggle as the arrow, reachable from the line's centre.
        midPoint.onClickListener = object : Meta.OnClickListener {
            override fun onClick(meta: Meta) {
                if (status != Status.Selected) {
                    return
                }
                mirrored = !mirrored
                invalidateView()
                onChange?.invoke(this@LineFeature)
            }
        }

        // Pressing an anchor while the feature is selected locks it, which dashes the line and
        // hides the label and bracket. Releasing or a cancelled gesture always unlocks it.
        val dealDragTouch: (MotionEvent) -> Unit = { event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (status == Status.Selected) {
                        locked = true
                        invalidateView()
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    locked = false
                    invalidateView()
                }
            }
        }

        // Both anchors share the lock handler described above.
        pointAnchorLeft.onTouchListener = object : Meta.OnTouchListener {
            override fun onTouch(meta: Meta, event: MotionEvent) {
                dealDragTouch(event)
            }
        }

        pointAnchorRight.onTouchListener = object : Meta.OnTouchListener {
            override fun onTouch(meta: Meta, event: MotionEvent) {
                dealDragTouch(event)
            }
        }

        // Hidden 0.5-radius corners; drawEndpoints sets their positions on each draw.
        topLeftCorner = CirclePoint(0.5f, 0f, 0f)
        topLeftCorner.visible = false
        topLeftCorner.paint.color = Color.parseColor("#ffffff")
        topLeftCorner.paint.isAntiAlias = true

        topRightCorner = CirclePoint(0.5f, 0f, 0f).apply { visible = false }
        topRightCorner.paint.color = Color.parseColor("#ffffff")
        topRightCorner.paint.isAntiAlias = true

        bottomLeft = CirclePoint(0.5f, 0f, 0f).apply { visible = false }
        bottomRight = CirclePoint(0.5f, 0f, 0f).apply { visible = false }
        lowerLeft = CirclePoint(0.5f, 0f, 0f).apply { visible = false }
        lowerRight = CirclePoint(0.5f, 0f, 0f).apply { visible = false }

        // Give midPoint a position before the first draw; anchors (100,40) and (300,140) give
        // (200,90).
        midPoint.x = (pointAnchorLeft.x + pointAnchorRight.x) / 2
        midPoint.y = (pointAnchorLeft.y + pointAnchorRight.y) / 2

        // Points run around the perimeter in the rotated frame (y down): top-left, top-right,
        // bottom-right, bottom-left.
        topPath.points = listOf(
            leftCorner,
            pointTopRight,
            topRightCorner,
            topLeftCorner,
        )

        // Same perimeter order for the narrow band, using the ±rsdp8 corners.
        bottomPath.points = listOf(
            bottomLeft,
            bottomRight,
            lowerRight,
            lowerLeft,
        )

        // Anchors are registered as anchor points and then as metas below.
        addAnchorPoint(pointAnchorLeft)
        addAnchorPoint(pointAnchorRight)

        addMeta(arrowPointSelected)
        addMeta(arrowPointUnSelected)
        addMeta(pointAnchorLeft)
        addMeta(pointAnchorRight)
        addMeta(midPoint)
        addMeta(leftCorner)
        addMeta(pointTopRight)
        addMeta(topLeftCorner)
        addMeta(topRightCorner)
        addMeta(topPath)
        addMeta(bottomPath)
    }

    /**
     * Dragging topPath, midPoint or the selected arrow moves both anchors by the same delta, so
     * length and scale stay unchanged. Any other target, such as a single anchor, moves alone, and
     * scale is recomputed from the new length.
     */
    override fun onDrag(touchTargetMeta: Meta, dx: Float, dy: Float) {
        if (touchTargetMeta == topPath || touchTargetMeta == midPoint || touchTargetMeta == arrowPointSelected) {
            pointAnchorLeft.x += dx
            pointAnchorLeft.y += dy
            pointAnchorRight.x += dx
            pointAnchorRight.y += dy
        } else {
            touchTargetMeta.x += dx
            touchTargetMeta.y += dy

            scale = (distance(pointAnchorLeft, pointAnchorRight) / unitLength).toFloat()
        }
    }

    /**
     * Euclidean distance as a Double; callers convert to Float.
     */
    private fun distance(
        p1: Point,
        p2: Point
    ): Double {
        val dx = abs(p1.x - p2.x)
        val dy = abs(p1.y - p2.y)
        return sqrt((dx * dx + dy * dy).toDouble())
    }

    /**
     * The order of steps fixes the layering: brackets first, then the selected line and dots, then
     * the label on top. The corner points receive the matrix only after their local positions are
     * set for this frame.
     */
    private fun drawLine(canvas: Canvas) {
        midPoint.x = (pointAnchorLeft.x + pointAnchorRight.x) / 2
        midPoint.y = (pointAnchorLeft.y + pointAnchorRight.y) / 2

        // Because the origin is the midpoint, the ends sit at minus and plus half the length on
        // the rotated x axis; a length of 200 gives -100 and 100.
        val centerLeftX = -distance(pointAnchorLeft, midPoint).toFloat()
        val centerRightX = distance(pointAnchorRight, midPoint).toFloat()

        // atan covers only -90° to 90°, so 180° is added when the right anchor lies left of the
        // left one. (0,0)→(-10,10): atan(-1) = -45°, plus 180° = 135°. Equal x divides by float
        // zero, giving ±infinity, so atan returns ±90°.
        val degree: Double = when {
            pointAnchorLeft.x <= pointAnchorRight.x && pointAnchorLeft.y <= pointAnchorRight.y -> {
                atan(((pointAnchorRight.y - pointAnchorLeft.y) / (pointAnchorRight.x - pointAnchorLeft.x)).toDouble())
            }
            pointAnchorLeft.x <= pointAnchorRight.x && pointAnchorLeft.y > pointAnchorRight.y -> {
                atan(((pointAnchorRight.y - pointAnchorLeft.y) / (pointAnchorRight.x - pointAnchorLeft.x)).toDouble())
            }
            pointAnchorLeft.x > pointAnchorRight.x && pointAnchorLeft.y <= pointAnchorRight.y -> {
                atan(((pointAnchorRight.y - pointAnchorLeft.y) / (pointAnchorRight.x - pointAnchorLeft.x)).toDouble()) + Math
                    .toRadians(180.0)
            }
            pointAnchorLeft.x > pointAnchorRight.x && pointAnchorLeft.y > pointAnchorRight.y -> {
                atan(((pointAnchorRight.y - pointAnchorLeft.y) / (pointAnchorRight.x - pointAnchorLeft.x)).toDouble()) + Math
                    .toRadians(180.0)
            }
            else -> {
                0.0
            }
        }

        // Translate, then rotate about the midpoint: local (0,0) lands on the midpoint and local
        // +x points along the line.
        matrix.reset()
        matrix.postTranslate(midPoint.x, midPoint.y)
        matrix.postRotate(Math.toDegrees(degree).toFloat(), midPoint.x, midPoint.y)

        var save = canvas.save()
        canvas.concat(matrix)

        // The finally block restores the canvas even if drawing throws, keeping the save stack
        // balanced.
        try {
            drawEndpoints(canvas, centerLeftX, centerRightX)
        } finally {
            canvas.restoreToCount(save)
        }

        // Drawn in screen coordinates after the brackets, so the line covers them. Each blue ring
        // is drawn before its white dot so the dot sits on top.
        when (status) {
            Status.Selected -> {
                if (locked) {
                    blueLinePaint.pathEffect = dashEffect
                } else {
                    blueLinePaint.pathEffect = solidEffect
                }
                canvas.drawLine(
                    pointAnchorLeft.x,
                    pointAnchorLeft.y,
                    pointAnchorRight.x,
                    pointAnchorRight.y,
                    blueLinePaint
                )
                pointAnchorLeftBg.x = pointAnchorLeft.x
                pointAnchorLeftBg.y = pointAnchorLeft.y
                pointAnchorLeftBg.draw(canvas)
                pointAnchorRightBg.x = pointAnchorRight.x
                pointAnchorRightBg.y = pointAnchorRight.y
                pointAnchorRightBg.draw(canvas)
                pointAnchorLeft.draw(canvas)
                pointAnchorRight.draw(canvas)
            }
            else -> {}
        }

        // Second rotated pass, made after the line so the label covers its centre.
        save = canvas.save()
        canvas.concat(matrix)

        try {
            //文字+mirrored图标+边框
            drawLabel(canvas)
        } finally {
            canvas.restoreToCount(save)
        }

        // When the arrow is hidden or the feature is locked, drawLabel did not position the arrow
        // this frame, so it is skipped.
        leftCorner.transform(matrix)
        topLeftCorner.transform(matrix)
        pointTopRight.transform(matrix)
        topRightCorner.transform(matrix)
        bottomLeft.transform(matrix)
        lowerLeft.transform(matrix)
        bottomRight.transform(matrix)
        lowerRight.transform(matrix)
        if (showArrow && !locked) {
            arrowPointSelected.transform(matrix)
        }
    }

    /**
     * Records the current scale and derives pixels per unit from the present length; a distance of
     * 150 with setScale(3) gives unitLength 50.
     */
    fun setScale(it: Float) {
        lastScale = it
        scale = it
        unitLength = (distance(pointAnchorLeft, pointAnchorRight) / scale).toFloat()
    }


    /**
     * Builds the label box in the rotated frame, centred on the origin. It draws the fill, an
     * optional border, the text along a path, then the arrow. The returned rect is the labelRect
     * field itself.
     */
    private fun drawTextLabel(
        canvas: Canvas,
        textPaint: Paint,
        labelPaint: Paint,
        borderPaint: Paint?,
        reverse: Boolean = false
    ): RectF {
        val text = text
        // Bounds are relative to the text baseline, so top is negative.
        textPaint.getTextBounds(text, 0, text.length, textBounds)
        val width = textBounds.right - textBounds.left

        labelRect.set(textBounds)

        val arrowWidth = if (showArrow) arrowPointSelected.bitmap?.width ?: 0 else 0
        // Widen for padding and for the arrow bitmap; with the arrow shown, rsdp2 of that padding
        // is taken back.
        labelRect.right += getDimensionForScreen(R.dimen.rsdp18, R.dimen.pd18) + arrowWidth
        if (showArrow) {
            labelRect.right -= getDimensionForScreen(R.dimen.rsdp2, R.dimen.pd2)
        }
        // Pad vertically, then shift down by half the text height so the box centres on y=0.
        // Bounds top -20, bottom 0 with padding 6 become -16 to 16.
        labelRect.top -= getDimensionForScreen(R.dimen.rsdp6, R.dimen.pd6)
        labelRect.bottom += getDimensionForScreen(R.dimen.rsdp6, R.dimen.pd6)
        labelRect.top += textBounds.height() / 2
        labelRect.bottom += textBounds.height() / 2

        // b01 is labelRect itself, so this shift also moves the rect used for the border and the
        // return value.
        val b01 = labelRect
        // Centre horizontally: a box spanning 0 to 120 becomes -60 to 60.
        val widthHalf = -(b01.right - b01.left) / 2
        b01.left += widthHalf
        b01.right += widthHalf

        val radius = 50f

        canvas.drawRoundRect(b01, radius, radius, labelPaint)

        if (borderPaint != null)
            canvas.drawRoundRect(labelRect, radius, radius, borderPaint)

        // Text starts rsdp8 in from the left edge. The path's y of half the text height acts as
        // the baseline, which places the text's centre on the line.
        val startX = labelRect.left + getDimensionForScreen(R.dimen.rsdp8, R.dimen.pd8)
        textPath.reset()
        textPath.moveTo(
            startX,
            (textBounds.height() / 2).toFloat()
        )
        val endX = startX + width;
        textPath.lineTo(
            endX,
            (textBounds.height() / 2).toFloat()
        )
        canvas.drawTextOnPath(text, textPath, 0f, 0f, textPaint)

        if (showArrow) {
            // Arrow sits rsdp2 past the end of the text, at the text's bottom edge; arrowWidth / 2
            // is integer division.
            arrowPointSelected.x = endX + arrowWidth / 2 + getDimensionForScreen(R.dimen.rsdp2, R.dimen.pd2)
            arrowPointSelected.y = textBounds.bottom * 1f

            arrowPointUnSelected.x = arrowPointSelected.x
            arrowPointUnSelected.y = arrowPointSelected.y

            // reverse receives mirrored, so the arrow turns 180° whenever the feature is mirrored.
            if (reverse) {
                arrowPointSelected.rotation = 180f
                arrowPointUnSelected.rotation = 180f
            } else {
                arrowPointSelected.rotation = 0f
                arrowPointUnSelected.rotation = 0f
            }

            if (status == Status.Selected) {
                arrowPointSelected.draw(canvas)
            } else {
                arrowPointUnSelected.draw(canvas)
            }
        }

        return labelRect
    }

    /**
     * Resets every corner onto the line (topPath) or to ±rsdp8 (bottomPath) before choosing a
     * style. drawSelectedEnds may then widen the topPath corners.
     */
    private fun drawEndpoints(
        canvas: Canvas,
        centerLeftX: Float,
        centerRightX: Float,
    ) {
        leftCorner.x = centerLeftX
        leftCorner.y = 0f

        topLeftCorner.x = leftCorner.x
        topLeftCorner.y = 0f

        pointTopRight.x = centerRightX
        pointTopRight.y = leftCorner.y

        topRightCorner.x = pointTopRight.x
        topRightCorner.y = topLeftCorner.y

        bottomLeft.x = centerLeftX
        bottomLeft.y = -getDimensionForScreen(R.dimen.rsdp8, R.dimen.pd8)

        lowerLeft.x = bottomLeft.x
        lowerLeft.y = getDimensionForScreen(R.dimen.rsdp8, R.dimen.pd8)

        bottomRight.x = centerRightX
        bottomRight.y = bottomLeft.y

        lowerRight.x = bottomRight.x
        lowerRight.y = lowerLeft.y

        if (status != Status.Selected) {
            drawUnselectedEnds(canvas, centerLeftX, centerRightX)
        } else {
            drawSelectedEnds(canvas, centerLeftX, centerRightX)
        }
    }

    /**
     * Draws a horizontal line and two end ticks spanning ±25 px in local units.
     */
    private fun drawUnselectedEnds(
        canvas: Canvas,
        centerLeftX: Float,
        centerRightX: Float
    ) {
        //(外边框)画两个竖线
        grayBorderPaint.strokeWidth = getDimensionForScreen(R.dimen.rsdp3, R.dimen.pd3)

        // Each stroke is drawn in gray first and in the dark paint on top. The dark horizontal
        // line comes last so it crosses over the ticks.
        canvas.drawLine(centerLeftX, 0f, centerRightX, 0f, grayBorderPaint)
        canvas.drawLine(centerLeftX, -25f, centerLeftX, 25f, grayBorderPaint)
        canvas.drawLine(centerLeftX, -25f, centerLeftX, 25f, whiteLinePaint)
        canvas.drawLine(centerRightX, -25f, centerRightX, 25f, grayBorderPaint)
        canvas.drawLine(centerRightX, -25f, centerRightX, 25f, whiteLinePaint)
        canvas.drawLine(centerLeftX, 0f, centerRightX, 0f, whiteLinePaint)
    }

    /**
     * When locked, it returns early, leaving the topPath corners on the line as drawEndpoints set
     * them, so no bracket is drawn.
     */
    private fun drawSelectedEnds(
        canvas: Canvas,
        centerLeftX: Float,
        centerRightX: Float
    ) {
        if (locked) {
            return
        }
        grayBorderPaint.strokeWidth = getDimensionForScreen(R.dimen.rsdp2, R.dimen.pd2)

        // Expand topPath into a rectangle rsdp26 above and below the line.
        leftCorner.x = centerLeftX
        leftCorner.y = -getDimensionForScreen(R.dimen.rsdp26, R.dimen.pd26)

        topLeftCorner.x = leftCorner.x
        topLeftCorner.y = getDimensionForScreen(R.dimen.rsdp26, R.dimen.pd26)

        pointTopRight.x = centerRightX
        pointTopRight.y = leftCorner.y

        topRightCorner.x = pointTopRight.x
        topRightCorner.y = topLeftCorner.y

        // The four calls draw the left edge, the right edge, the bottom edge and the top edge.
        canvas.drawLine(leftCorner.x,
            leftCorner.y,
            topLeftCorner.x,
            topLeftCorner.y,
            whiteLinePaint2)
        canvas.drawLine(pointTopRight.x,
            pointTopRight.y,
            topRightCorner.x,
            topRightCorner.y,
            whiteLinePaint2)
        canvas.drawLine(topLeftCorner.x,
            topLeftCorner.y,
            topRightCorner.x,
            topRightCorner.y,
            whiteLinePaint2)
        canvas.drawLine(leftCorner.x, leftCorner.y, pointTopRight.x, pointTopRight.y, whiteLinePaint2)

        // pointTopRight draws the delete bitmap at the rectangle's top-right corner.
        leftCorner.draw(canvas)
        pointTopRight.draw(canvas)
        topLeftCorner.draw(canvas)
        topRightCorner.draw(canvas)
    }

    /**
     * Hidden while locked. Unselected uses dark text on a dark fill with a 1-wide gray border;
     * selected uses white text on a blue fill with no border.
     */
    private fun drawLabel(canvas: Canvas) {
        if (locked) {
            return
        }
        if (status != Status.Selected) {
            grayBorderPaint.strokeWidth = getDimensionForScreen(R.dimen.rsdp1, R.dimen.pd1)
            drawTextLabel(canvas, normalTextPaint, whiteLinePaint, grayBorderPaint, mirrored)
        } else {
            drawTextLabel(canvas, selectedTextPaint, blueLinePaint, null, mirrored)
        }
    }


    /**
     * Alpha 80 out of 255 dims a disabled feature; every other status draws opaque. saveCount is
     * taken before saveLayerAlpha, so restoreToCount pops both the save and the layer.
     */
    override fun onDraw(canvas: Canvas) {

        canvas.getClipBounds(clipBounds)
        val saveCount = canvas.save()
        if (status == Status.Disable) {
            canvas.saveLayerAlpha(
                1f * clipBounds.left,
                1f * clipBounds.top,
                1f * clipBounds.right,
                1f * clipBounds.bottom,
                80)
        } else {
            canvas.saveLayerAlpha(
                1f * clipBounds.left,
                1f * clipBounds.top,
                1f * clipBounds.right,
                1f * clipBounds.bottom,
                255)
        }

        drawLine(canvas)

        canvas.restoreToCount(saveCount)
    }
}
