/*
 * Draws and edits a four-cornered feature with an up/down orientation label, using BaseFeature's
 * point and meta handling. The init block swaps the four corner points for handle objects and
 * registers them, four edge-midpoint handles, a center pivot and the body path, then wires the
 * click and touch listeners. Each onDraw recomputes the midpoints and pivot from the corners,
 * draws the outline and handles, and draws a label turned to follow the top edge. onDrag moves
 * corners according to which meta was hit, then refreshes sideScale and diagonalScale, which
 * divide edge lengths by the baseScale set in setTargetLength. drawDimension is a second way of
 * drawing that hides two handles; until onDraw runs again, that hidden state changes what a pivot
 * drag does.
 */
package com.lansaren.android.render.feature

import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import androidx.core.graphics.drawable.toBitmap
import androidx.core.graphics.toColorInt
import com.lansaren.android.base.RsBase
import com.lansaren.android.getDimensionForScreen
import com.lansaren.android.render.R
import com.lansaren.android.render.feature.points.BitmapPoint
import com.lansaren.android.render.feature.points.CirclePoint
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The four corner parameters only supply starting coordinates, because init replaces each with a
 * new handle object at the same position. mode 1 or 2 picks the label text, the arrow direction
 * and which edge setTargetLength measures.
 */
open class SquareFeature(
    id: String,
    group: String,
    var mode: Int,  // 1: up, 2: down
    var pointTopLeft: Point,
    var pointTopRight: Point,
    var pointBottomRight: Point,
    var pointBottomLeft: Point,
    var onDeleteListener: ((feature: BaseFeature) -> Unit)? = null,
    var onRotateEndListener: ((feature: BaseFeature) -> Unit)? = null,
    var onMoveListener: ((feature: BaseFeature, dy: Float) -> Unit)? = null
) : BaseFeature(id, group) {

    /**
     * The paints live in the companion, so every instance shares the same Paint objects, and each
     * is built on first use from dimensions returned by getDimensionForScreen.
     */
    companion object {
        private val whiteLinePaint: Paint by lazy {
            Paint().apply {
                color = Color.WHITE
                style = Paint.Style.FILL
                strokeWidth = getDimensionForScreen(R.dimen.rsdp1, R.dimen.pd1)
                isAntiAlias = true
            }
        }

        private val grayLineBorderPaint: Paint by lazy {
            Paint().apply {
                color = "#A4A4A4".toColorInt()
                style = Paint.Style.FILL
                strokeWidth = getDimensionForScreen(R.dimen.rsdp3, R.dimen.pd3)
                isAntiAlias = true
            }
        }

        private val grayTextBgBorderPaint: Paint by lazy {
            Paint().apply {
                color = Color.WHITE
                style = Paint.Style.FILL
                strokeWidth = getDimensionForScreen(R.dimen.rsdp4, R.dimen.pd4)
                isAntiAlias = true
            }
        }

        private val blueLinePaint: Paint by lazy {
            Paint().apply {
                color = "#287CFF".toColorInt()
                style = Paint.Style.FILL
                strokeWidth = getDimensionForScreen(R.dimen.rsdp1, R.dimen.pd1)
                isAntiAlias = true
            }
        }

        private val blueLineDashPaint: Paint by lazy {
            Paint().apply {
                color = "#287CFF".toColorInt()
                style = Paint.Style.FILL
                strokeWidth = getDimensionForScreen(R.dimen.rsdp1, R.dimen.pd1)
                isAntiAlias = true
            }
        }

        private val tipTextPaint: Paint by lazy {
            Paint().apply {
                color = "#FFAE48".toColorInt()
                style = Paint.Style.FILL
                textSize = getDimensionForScreen(R.dimen.rsdp4, R.dimen.pd4)
                isAntiAlias = true
            }
        }

        private val normalTextPaint: Paint by lazy {
            Paint().apply {
                color = Color.WHITE
                style = Paint.Style.FILL
                textSize = getDimensionForScreen(R.dimen.rsdp3, R.dimen.pd3)
                isAntiAlias = true
            }
        }

        private val selectedTextPaint: Paint by lazy {
            Paint().apply {
                color = "#3E98F4".toColorInt()
                style = Paint.Style.FILL
                textSize = getDimensionForScreen(R.dimen.rsdp3, R.dimen.pd3)
                isAntiAlias = true
            }
        }
    }

    /**
     * Arrow bitmaps for the label: drawUnselectedLabel uses this one when the feature is not
     * selected, and selectedArrowPoint otherwise.
     */
    private val normalArrowPoint by lazy {
        BitmapFactory.decodeResource(
            RsBase.application.resources, com.lansaren.android.render.R.mipmap.render_feature_ic_arrow_top
        ).run {
            BitmapPoint(this)
        }
    }

    private val selectedArrowPoint by lazy {
        BitmapFactory.decodeResource(
            RsBase.application.resources, com.lansaren.android.render.R.mipmap.render_feature_ic_arrow_down
        ).run {
            BitmapPoint(this)
        }
    }

    private val middleRadius = run {
        getDimensionForScreen(R.dimen.rsdp4, R.dimen.pd4)
    }
    private val middleBgRadius = run {
        getDimensionForScreen(R.dimen.rsdp5, R.dimen.pd5)
    }

    /**
     * Each edge midpoint has a white circle of middleRadius, drawn over a blue background circle
     * of middleBgRadius. onDraw moves both to the edge midpoint on every frame, so their starting
     * coordinates of 0 are never used.
     */
    private val middleTop by lazy {
        CirclePoint(middleRadius, 0f, 0f).apply {
            paint.color = whiteLinePaint.color
            paint.isAntiAlias = true
        }
    }

    private val middleTopBg by lazy {
        CirclePoint(middleBgRadius, 0f, 0f).apply {
            paint.color = blueLinePaint.color
            paint.isAntiAlias = true
        }
    }

    private val middleRight by lazy {
        CirclePoint(middleRadius, 0f, 0f).apply {
            paint.color = whiteLinePaint.color
            paint.isAntiAlias = true
        }
    }

    private val middleRightBg by lazy {
        CirclePoint(middleBgRadius, 0f, 0f).apply {
            paint.color = blueLinePaint.color
            paint.isAntiAlias = true
        }
    }

    private val middleBottom by lazy {
        CirclePoint(middleRadius, 0f, 0f).apply {
            paint.color = whiteLinePaint.color
            paint.isAntiAlias = true
        }
    }

    private val middleBottomBg by lazy {
        CirclePoint(middleBgRadius, 0f, 0f).apply {
            paint.color = blueLinePaint.color
            paint.isAntiAlias = true
        }
    }

    private val middleLeft by lazy {
        CirclePoint(middleRadius, 0f, 0f).apply {
            paint.color = whiteLinePaint.color
            paint.isAntiAlias = true
        }
    }

    private val middleLeftBg by lazy {
        CirclePoint(middleBgRadius, 0f, 0f).apply {
            paint.color = blueLinePaint.color
            paint.isAntiAlias = true
        }
    }

    /**
     * Center handle: onDraw puts it at the midpoint of the top-left to bottom-right diagonal, and
     * drawDimension puts it at that x with pivotOffset as y. A click toggles mode, and a drag
     * either moves the shape or reports dy, depending on pointTopRight.visible.
     */
    private var pivot = CirclePoint(
        getDimensionForScreen(R.dimen.rsdp15, R.dimen.pd15), 0f, 0f
    )

    /**
     * Body path, whose point list is filled in init with the four corner objects in clockwise
     * order from top-left.
     */
    private var shapeBody = PathMeta()

    /**
     * The corners are replaced first because shapeBody's list and the addAnchorPoint calls below
     * keep references to these new objects. If a corner var is reassigned later, those references
     * will no longer match it.
     */
    init {
        pointTopLeft = Point( pointTopLeft.x, pointTopLeft.y)
        pointTopLeft.visible = false

        // wh is the handle icon size in whole pixels. Each icon bitmap is wh by wh, and its radius
        // is half of that.
        getDimensionForScreen(R.dimen.rsdp16, R.dimen.pd16).toInt().let { wh ->
            pointTopRight = BitmapPoint(
                wh.toFloat() / 2f,
                RsBase.application.resources.getDrawable(R.drawable.render_feature_ic_delete)
                    .toBitmap(wh, wh),
                pointTopRight.x,
                pointTopRight.y
            ).apply {
                visible2 = false
                paint2.isAntiAlias = true
            }
            // The listener goes on the new BitmapPoint, so a tap on the top-right icon hands this
            // feature to onDeleteListener.
            pointTopRight.onClickListener = (object : Meta.OnClickListener {
                override fun onClick(meta: Meta) {
                    onDeleteListener?.invoke(this@SquareFeature)
                }
            })

            pointBottomRight = BitmapPoint(
                wh.toFloat() / 2f,
                RsBase.application.resources.getDrawable(R.drawable.render_feature_ic_rotate)
                    .toBitmap(wh, wh),
                pointBottomRight.x,
                pointBottomRight.y
            ).apply {
                visible2 = false
                paint2.isAntiAlias = true
            }
        }

        // The bottom-left corner becomes a hidden circle of radius 0.5, so it takes part in the
        // geometry but shows nothing while visible is false.
        pointBottomLeft = CirclePoint(
            0.5f * 1f, pointBottomLeft.x, pointBottomLeft.y
        ).apply {
            paint.color = RsBase.application.resources.getColor(R.color.color_feature)
            paint.isAntiAlias = true
            visible = false
        }

        // A tap on the pivot flips mode between 1 and 2, redraws, and reports the change through
        // onRotateEndListener.
        val pivotClickListener = object : Meta.OnClickListener {
            override fun onClick(meta: Meta) {
                mode = if (mode == 1) 2 else 1
                invalidateView()
                onRotateEndListener?.invoke(this@SquareFeature)
            }
        }

        shapeBody.apply {
            points = mutableListOf(
                pointTopLeft, pointTopRight, pointBottomRight, pointBottomLeft
            )
        }

        pivot.onClickListener = pivotClickListener

        // Only the corners are anchors; the midpoints, pivot and body are added just as metas.
        addAnchorPoint(pointTopLeft)
        addAnchorPoint(pointTopRight)
        addAnchorPoint(pointBottomRight)
        addAnchorPoint(pointBottomLeft)

        addMeta(middleTop)
        addMeta(middleRight)
        addMeta(middleBottom)
        addMeta(middleLeft)
        addMeta(pivot)
        addMeta(pointTopLeft)
        addMeta(pointTopRight)
        addMeta(pointBottomRight)
        addMeta(pointBottomLeft)
        addMeta(shapeBody)

        // Shared by the four midpoint handles. While locked is set, onDraw draws the outline with
        // the dash paint and hides the corner handles and the label.
        val touchListener = object : Meta.OnTouchListener {
            override fun onTouch(meta: Meta, touchEvent: MotionEvent) {
                when (touchEvent.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Locking only starts on a handle of an already selected feature, while
                        // ACTION_UP or ACTION_CANCEL always clears it.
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
        }

        middleTop.onTouchListener = touchListener
        middleRight.onTouchListener = touchListener
        middleBottom.onTouchListener = touchListener
        middleLeft.onTouchListener = touchListener

        // Pressing the rotate handle sets isRotating only when the feature is already selected,
        // while releasing or cancelling always clears it. While it is set, onDraw shows only this
        // handle and hides the midpoints and the label.
        pointBottomRight.onTouchListener = (object : Meta.OnTouchListener {
            override fun onTouch(meta: Meta, touchEvent: MotionEvent) {
                when (touchEvent.action) {
                    MotionEvent.ACTION_DOWN -> {
                        if (status == Status.Selected) {
                            isRotating = true
                            invalidateView()
                        }
                    }

                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        isRotating = false
                        invalidateView()
                    }
                }
            }
        })
    }

    /**
     * Set and cleared only by the bottom-right handle's touch listener, and read by onDraw to
     * choose what to draw.
     */
    private var isRotating = false
    var index = 1
    var baseScale = 0f
    var sideScale = 0f
    var diagonalScale = 0f
    private var widthScale = 0f
    private var targetLength = 0f
    private var initialScale = 0f

    private var upText = RsBase.application.getString(R.string.rs_text_mirror3d_up)
    private var downText = RsBase.application.getString(R.string.rs_text_mirror3d_down)


    /**
     * Screen y at which drawDimension places the pivot and its label line; it has no effect on
     * onDraw.
     */
    var pivotOffset = 0f

    /**
     * The mode saved when a vertical edit starts, restored when it is cancelled.
     */
    var savedOrientation = mode


    /**
     * Draws a pill-shaped label centered horizontally on the canvas origin and returns its
     * rectangle in those local coordinates. The text-bound rectangle is widened by fixed padding
     * plus the arrow width, padded by rsdp6 above and below, and moved down by half the text
     * height. It is then centered on x = 0. For example, bounds of 0, -20, 60, 5 (height 25), with
     * padding 9 and 6 and an arrow 16 wide, give right 91, then top -14 and bottom 23 after the
     * integer half-height of 12, then left -45.5 and right 45.5.
     */
    private fun drawTextLabel(
        canvas: Canvas,
        text: String,
        textPaint: Paint,
        bgPaint: Paint,
        bgBorderPaint: Paint?,
        arrowPoint: BitmapPoint?,
        reverse: Boolean
    ): RectF {
        val textBound = Rect()
        textPaint.getTextBounds(text, 0, text.length, textBound)
        val rectF = RectF(textBound)
        rectF.right += getDimensionForScreen(R.dimen.rsdp9, R.dimen.pd9) +
                (arrowPoint?.bitmap?.width ?: getDimensionForScreen(
                    R.dimen.rsdp1, R.dimen.pd1
                ).toInt())
        // Extra end padding is added after the arrow space; the start padding comes from the rsdp8
        // offset of startH below.
        rectF.right += getDimensionForScreen(R.dimen.rsdp6, R.dimen.pd6)
        rectF.top -= getDimensionForScreen(R.dimen.rsdp6, R.dimen.pd6)
        rectF.bottom += getDimensionForScreen(R.dimen.rsdp6, R.dimen.pd6)
        rectF.top += textBound.height() / 2
        rectF.bottom += textBound.height() / 2
        (rectF.width() / 2).let { w ->
            rectF.left = -w
            rectF.right = w
        }
        canvas.drawRoundRect(rectF, 50f, 50f, bgPaint)
        if (null != bgBorderPaint) {
            canvas.drawRoundRect(rectF, 50f, 50f, bgBorderPaint)
        }
        val startH = rectF.left + getDimensionForScreen(R.dimen.rsdp8, R.dimen.pd8)
        val length = textBound.right - textBound.left
        val path = Path().apply {
            moveTo(startH, (textBound.height() / 2).toFloat())
            lineTo(startH + length, (textBound.height() / 2).toFloat())
        }
        // The text is laid along a horizontal path, so its baseline sits at half the text height,
        // in line with the downward shift of the rectangle.
        canvas.drawTextOnPath(text, path, 0f, 0f, textPaint)
        // The arrow sits rsdp2 after the end of the text. Its top is placed so that its vertical
        // center lines up with textBound.bottom. When reverse is set, it is turned 180 degrees
        // about its own center, which points it the other way for mode 2.
        arrowPoint?.let {
            val left = (startH + length).let { left ->
                left + getDimensionForScreen(R.dimen.rsdp2, R.dimen.pd2)
            }
            val scale = Matrix().apply {
                postTranslate(
                    left, (-(arrowPoint.bitmap?.height ?: 0) / 2 + textBound.bottom).toFloat()
                )
                if (reverse) {
                    postRotate(
                        180f, left + (arrowPoint.bitmap?.width ?: 0) / 2, (-(arrowPoint.bitmap?.height
                            ?: 0) / 2 + textBound.bottom + (arrowPoint.bitmap?.height
                            ?: 0) / 2).toFloat()
                    )
                }
            }
            arrowPoint.bitmap?.let { canvas.drawBitmap(it, scale, arrowPoint.paint) }
        }
        return rectF
    }


    /**
     * Picks the label text from mode, then the style from status: white background, gray border
     * and normal arrow when not selected, or blue background, no border and the selected arrow
     * when selected.
     */
    private fun drawUnselectedLabel(canvas: Canvas, width: Float, height: Float) {
        val text = if (mode == 1) upText else downText
        if (status != Status.Selected) {
            drawTextLabel(
                canvas,
                text,
                normalTextPaint,
                whiteLinePaint,
                grayTextBgBorderPaint,
                normalArrowPoint,
                mode == 2
            )
            canvas.restore()
        } else {
            drawTextLabel(
                canvas,
                text,
                selectedTextPaint,
                blueLinePaint,
                null,
                selectedArrowPoint,
                mode == 2
            )
        }
    }


    /**
     * Draws the four edges in the closed order TL, TR, BR, BL, back to TL. When a border paint is
     * given, the border is drawn first so the body line lies on top of it.
     */
    private fun drawOutline(canvas: Canvas, lineBodyPaint: Paint, lineBorderPaint: Paint? = null) {
        if (lineBorderPaint != null) {
            canvas.drawLine(
                pointTopLeft.x,
                pointTopLeft.y,
                pointTopRight.x,
                pointTopRight.y,
                lineBorderPaint
            )
            canvas.drawLine(
                pointTopRight.x,
                pointTopRight.y,
                pointBottomRight.x,
                pointBottomRight.y,
                lineBorderPaint
            )
            canvas.drawLine(
                pointBottomRight.x,
                pointBottomRight.y,
                pointBottomLeft.x,
                pointBottomLeft.y,
                lineBorderPaint
            )
            canvas.drawLine(
                pointBottomLeft.x,
                pointBottomLeft.y,
                pointTopLeft.x,
                pointTopLeft.y,
                lineBorderPaint
            )
        }
        canvas.drawLine(
            pointTopLeft.x,
            pointTopLeft.y,
            pointTopRight.x,
            pointTopRight.y,
            lineBodyPaint
        )
        canvas.drawLine(
            pointTopRight.x,
            pointTopRight.y,
            pointBottomRight.x,
            pointBottomRight.y,
            lineBodyPaint
        )
        canvas.drawLine(
            pointBottomRight.x,
            pointBottomRight.y,
            pointBottomLeft.x,
            pointBottomLeft.y,
            lineBodyPaint
        )
        canvas.drawLine(
            pointBottomLeft.x,
            pointBottomLeft.y,
            pointTopLeft.x,
            pointTopLeft.y,
            lineBodyPaint
        )
    }

    /**
     * Draws a horizontal line of the given width centered on the local origin, then the
     * selected-style label over it. The caller has already translated the canvas to the pivot.
     */
    private fun drawLabelLine(canvas: Canvas, width: Float, height: Float) {
        val text = if (mode == 1) upText else downText
        canvas.drawLine(-width / 2, 0f, width / 2, 0f, blueLinePaint)
        drawTextLabel(
            canvas,
            text,
            selectedTextPaint,
            blueLinePaint,
            null,
            selectedArrowPoint,
            mode == 2
        )
    }


    /**
     * Returns the direction from center to target in radians, in screen coordinates where y grows
     * downward. atan of the slope only covers the right half-plane, so π is added when the target
     * is to the left. For example, center (0,0) and target (-1,-1) give atan(1) + π = 5π/4, whose
     * cosine and sine are both negative. A target straight above or below gives ±π/2 through an
     * infinite slope.
     */
    private fun angleBetween(center: Point, target: Point): Double {
        val diffY = (target.y - center.y)
        val diffX = (target.x - center.x)
        return when {
            center.x <= target.x && center.y <= target.y -> atan((diffY / diffX).toDouble())
            center.x <= target.x && center.y > target.y -> atan((diffY / diffX).toDouble())
            center.x > target.x && center.y <= target.y -> {
                return atan((diffY / diffX).toDouble()) + Math.toRadians(180.0)
            }

            center.x > target.x && center.y > target.y -> {
                return atan((diffY / diffX).toDouble()) + Math.toRadians(180.0)
            }

            else -> 0.0
        }
    }


    /**
     * Shifts all four corners by the same offset. The midpoints and pivot follow on the next
     * onDraw.
     */
    private fun moveAllPoints(dx: Float, dy: Float) {
        pointTopLeft.apply {
            x += dx
            y += dy
        }
        pointTopRight.apply {
            x += dx
            y += dy
        }
        pointBottomRight.apply {
            x += dx
            y += dy
        }
        pointBottomLeft.apply {
            x += dx
            y += dy
        }
    }


    // Moves the points along the line from the center through the touched point,
    // by the part of the drag that lies on that line.
    private fun rotatePoints(
        points: MutableList<Point>, touchTargetPoint: Point, dx: Float, dy: Float
    ) {
        // center is the middle of the top-left to bottom-right diagonal, taken from the corners
        // before any move. The drag is projected onto the center-to-touch direction, and its part
        // at right angles is dropped. For example, with center (0,0), touch (10,0) and drag (3,4),
        // angle is 0, angle2 is atan(4/3), distance is 5 and moveLength is 3, so each point moves
        // by (3, 0).
        if (dx == 0f && dy == 0f) return
        val center = Point(
            (pointTopLeft.x + pointBottomRight.x) / 2f, (pointTopLeft.y + pointBottomRight.y) / 2f
        )
        val afterTarget = Point(touchTargetPoint.x + dx, touchTargetPoint.y + dy)
        val angle = angleBetween(center, touchTargetPoint)
        val angle2 = angleBetween(touchTargetPoint, afterTarget)
        val distance = distance(touchTargetPoint, afterTarget)
        val moveLength = cos(angle2 - angle) * distance
        val deltaX = (cos(angle) * moveLength).toFloat()
        val deltaY = (sin(angle) * moveLength).toFloat()
        points.forEach {
            it.x += deltaX
            it.y += deltaY
        }
    }


    /**
     * Draws only a horizontal dimension line with its label at the pivot, without rotation. width
     * is the horizontal extent of the four corners, not the length of an edge.
     */
    fun drawDimension(canvas: Canvas) {
        // Hiding these two handles also works as a flag: while pointTopRight.visible is false, a
        // pivot drag is passed to onMoveListener instead of moving the corners, until onDraw sets
        // both handles visible again.
        pointTopRight.visible = false
        pointBottomRight.visible = false
        pivot.x = (pointTopLeft.x + pointBottomRight.x) / 2
        pivot.y = pivotOffset
        val left = min(
            pointBottomLeft.x,
            min(
                pointTopRight.x,
                min(pointTopLeft.x, pointBottomRight.x)
            )
        )
        val right = max(pointBottomLeft.x,
            max(
                pointTopRight.x,
                max(pointTopLeft.x, pointBottomRight.x)
            )
        )
        val width = abs(right - left)
        val height = distance(pointTopLeft, pointBottomLeft).toFloat()
        val matrix = Matrix().apply {
            postTranslate(pivot.x, pivot.y)
        }
        val restore = canvas.save()
        canvas.concat(matrix)
        try {
            drawLabelLine(canvas, width, height)
        } finally {
            canvas.restoreToCount(restore)
        }
    }


    /**
     * Sets the starting value of diagonalScale, which stays until the next onDrag replaces it.
     */
    fun setInitialScale(s: Float) {
        initialScale = s
        diagonalScale = s
    }


    fun setWidthScale(scale: Float) {
        widthScale = scale
    }


    /**
     * baseScale becomes pixels per unit along the reference edge: the top edge in mode 1, the
     * bottom edge in mode 2. For example, a 200 px top edge with targetLength 50 gives baseScale
     * 4, and a later 240 px top edge makes sideScale 60. It must run before onDrag, because onDrag
     * divides by baseScale.
     */
    fun setTargetLength(targetLength: Float) {
        this.targetLength = targetLength
        sideScale = targetLength
        baseScale = (if (mode == 1) {
            distance(pointTopLeft, pointTopRight)
        } else {
            distance(pointBottomRight, pointBottomLeft)
        } / targetLength).toFloat()
    }


    /**
     * The two handles are made visible again here, which undoes drawDimension's hiding. Midpoint
     * and pivot positions are always derived from the corners, so drawing keeps them in step with
     * any corner moves.
     */
    override fun onDraw(canvas: Canvas) {
        val outerRestore = canvas.save()
        pointTopRight.visible = true
        pointBottomRight.visible = true
        // A disabled feature is drawn into a layer with alpha 80 out of 255; otherwise the layer
        // is fully opaque. restoreToCount(outerRestore) at the end pops this layer together with
        // the earlier save.
        canvas.saveLayerAlpha(RectF(canvas.clipBounds),
            if (status == Status.Disable) 80
            else 255
        )
        pivot.x = (pointTopLeft.x + pointBottomRight.x) / 2
        pivot.y = (pointTopLeft.y + pointBottomRight.y) / 2

        middleTop.let {
            it.x = (pointTopLeft.x + pointTopRight.x) / 2
            it.y = (pointTopLeft.y + pointTopRight.y) / 2
        }
        middleTopBg.x = middleTop.x
        middleTopBg.y = middleTop.y
        middleRight.let {
            it.x = (pointTopRight.x + pointBottomRight.x) / 2
            it.y = (pointTopRight.y + pointBottomRight.y) / 2
        }
        middleRightBg.x = middleRight.x
        middleRightBg.y = middleRight.y
        middleBottom.let {
            it.x = (pointBottomLeft.x + pointBottomRight.x) / 2
            it.y = (pointBottomLeft.y + pointBottomRight.y) / 2
        }
        middleBottomBg.x = middleBottom.x
        middleBottomBg.y = middleBottom.y
        middleLeft.let {
            it.x = (pointTopLeft.x + pointBottomLeft.x) / 2
            it.y = (pointTopLeft.y + pointBottomLeft.y) / 2
        }
        middleLeftBg.x = middleLeft.x
        middleLeftBg.y = middleLeft.y

        // Not selected: white outline over a gray border, with no handles. Selected: blue outline,
        // plus whichever handles fit the current lock or rotate state.
        if (status != Status.Selected) {
            drawOutline(canvas, whiteLinePaint, grayLineBorderPaint)
        } else {
            // The background circle is drawn before each white midpoint circle so the blue shows
            // around it.
            if (locked || isRotating) {
                drawOutline(canvas, blueLineDashPaint)
            } else {
                drawOutline(canvas, blueLinePaint)
            }
            if (!isRotating) {
                middleTop.let {
                    middleTopBg.draw(canvas)
                    it.draw(canvas)
                }
                middleRight.let {
                    middleRightBg.draw(canvas)
                    it.draw(canvas)
                }
                middleBottom.let {
                    middleBottomBg.draw(canvas)
                    it.draw(canvas)
                }
                middleLeft.let {
                    middleLeftBg.draw(canvas)
                    it.draw(canvas)
                }
            }

            // While rotating, only the rotate handle is shown. While locked by a midpoint drag, no
            // corner handle is drawn.
            if (isRotating) {
                pointBottomRight.draw(canvas)
            } else {
                if (!locked) {
                    pointTopLeft.draw(canvas)
                    pointTopRight.draw(canvas)
                    pointBottomRight.draw(canvas)
                    pointBottomLeft.draw(canvas)
                }
            }
        }

        // The label is moved to the pivot and turned by the angle of the top edge. Because of this
        // it follows the quad's rotation, unlike drawDimension's label.
        val width = distance(pointTopLeft, pointTopRight).toFloat()
        val height = distance(pointTopLeft, pointBottomLeft).toFloat()
        val angle = angleBetween(pointTopLeft, pointTopRight)
        val matrix = Matrix().apply {
            postTranslate(pivot.x, pivot.y)
            postRotate(Math.toDegrees(angle).toFloat(), pivot.x, pivot.y)
        }
        val restore = canvas.save()
        canvas.concat(matrix)
        try {
            // The label is left out while either kind of drag is in progress.
            if (!locked && !isRotating) {
                drawUnselectedLabel(canvas, width, height)
            }
        } finally {
            canvas.restoreToCount(restore)
        }
        canvas.restoreToCount(outerRestore)
    }


    /**
     * Chooses the edit from the meta that was hit. Each edit changes the corners only, and the
     * scales below are worked out again afterwards in every case, even when no branch matched.
     */
    override fun onDrag(touchTargetMeta: Meta, dx: Float, dy: Float) {
        when (touchTargetMeta) {
            // Each midpoint branch moves that midpoint and the two corners of its edge outward or
            // inward along the line from the center, which stretches or shrinks the quad across
            // that edge.
            middleTop -> {
                rotatePoints(
                    mutableListOf(middleTop, pointTopLeft, pointTopRight), middleTop, dx, dy
                )
            }

            middleRight -> {
                rotatePoints(
                    mutableListOf(middleRight, pointTopRight, pointBottomRight), middleRight, dx, dy
                )
            }

            middleBottom -> {
                rotatePoints(
                    mutableListOf(middleBottom, pointBottomLeft, pointBottomRight),
                    middleBottom,
                    dx,
                    dy
                )
            }

            middleLeft -> {
                rotatePoints(
                    mutableListOf(middleLeft, pointTopLeft, pointBottomLeft), middleLeft, dx, dy
                )
            }

            // Scales and rotates all four corners about the center so that the bottom-right corner
            // lands under the finger. For example, with center (0,0), corner (10,0) and drag
            // (0,10), scaleRatio is √2 and deltaAngle is π/4, so the corner maps to (10,10).
            pointBottomRight -> {
                val center = Point(
                    (pointTopLeft.x + pointBottomRight.x) / 2f,
                    (pointTopLeft.y + pointBottomRight.y) / 2f
                )
                val afterTarget = Point(pointBottomRight.x + dx, pointBottomRight.y + dy)
                val scaleRatio = distance(afterTarget, center) / distance(pointBottomRight, center)
                val angle1 = angleBetween(center, pointBottomRight)
                val angle2 = angleBetween(center, afterTarget)
                val deltaAngle = angle2 - angle1
                val matrix = Matrix().apply {
                    postScale(scaleRatio.toFloat(), scaleRatio.toFloat(), center.x, center.y)
                    postRotate(Math.toDegrees(deltaAngle).toFloat(), center.x, center.y)
                }
                val points = floatArrayOf(
                    pointTopLeft.x,
                    pointTopLeft.y,
                    pointTopRight.x,
                    pointTopRight.y,
                    pointBottomRight.x,
                    pointBottomRight.y,
                    pointBottomLeft.x,
                    pointBottomLeft.y,
                )
                // All four corners are mapped in one pass from their old positions before any
                // corner is written back, so no corner is transformed from a partly updated
                // position.
                matrix.mapPoints(points)
                pointTopLeft.apply {
                    x = points[0]
                    y = points[1]
                }
                pointTopRight.apply {
                    x = points[2]
                    y = points[3]
                }
                pointBottomRight.apply {
                    x = points[4]
                    y = points[5]
                }
                pointBottomLeft.apply {
                    x = points[6]
                    y = points[7]
                }
            }

            shapeBody -> {
                moveAllPoints(dx, dy)
            }

            // pointTopRight.visible is false only after drawDimension, so in that state a pivot
            // drag reports just the vertical delta and leaves the corners alone.
            pivot -> {
                if (pointTopRight.visible) {
                    moveAllPoints(dx, dy)
                } else {
                    onMoveListener?.invoke(this, dy)
                }
            }
        }

        // Despite the name, diagonalScale measures the left edge from top-left to bottom-left,
        // while sideScale measures the top edge. Both are converted to units through baseScale.
        val diagonal = distance(pointTopLeft, pointBottomLeft)
        val side = distance(pointTopLeft, pointTopRight)
        diagonalScale = (diagonal / baseScale).toFloat()
        sideScale = (side / baseScale).toFloat()
    }

    /**
     * Straight-line distance between two points, returned as a Double.
     */
    private fun distance(point1: Point, point2: Point): Double {
        val diffX = abs(point1.x - point2.x)
        val diffY = abs(point1.y - point2.y)
        return sqrt((diffX * diffX + diffY * diffY).toDouble())
    }
}
