/*
 * Paints a text view's glyphs with a linear gradient built from string attributes. These are a
 * comma list of colours, an optional start and end point as fractions of width and height, and
 * optional stops. The shader is built once, on the first draw after the attributes are read, from
 * the size at that moment, and is then kept on the text paint. Without colours the view draws as
 * ordinary text.
 */
package com.lansaren.dimensionplus.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.lansaren.dimensionplus.R

class GradientColorTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {
    private val bounds: Rect = Rect()

    private var gradient: LinearGradient? = null
    private var gradientPositions: String? = null
    private var gradientColors: String? = null

    private var gradientStops: String? = null

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.GradientColorTextView
        )
        try {
            gradientPositions = typedArray.getString(
                R.styleable.GradientColorTextView_gradient_pos
            )

            gradientColors = typedArray.getString(
                R.styleable.GradientColorTextView_gradient_colors
            )

            gradientStops = typedArray.getString(R.styleable.GradientColorTextView_gradient_stops)
        } finally {
            typedArray.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (gradientColors == null) {
            super.onDraw(canvas)
            return
        }
        // Built only once, so later size changes keep the first gradient's coordinates.
        if (gradient == null) {
            val startX: Float
            val startY: Float
            val endX: Float
            val endY: Float
            // The default runs top to bottom at x 0, a vertical gradient over the full height.
            if (gradientPositions == null) {
                startX = 0f
                startY = 0f
                endX = 0f
                endY = height * 1.0f
            } else {
                // Needs at least four numbers, e.g. "0,0,1,0" on a 200px wide view goes from (0,0)
                // to (200,0), left to right.
                val positions = gradientPositions!!.split(",")
                startX = positions[0].toFloat() * width
                startY = positions[1].toFloat() * height
                endX = positions[2].toFloat() * width
                endY = positions[3].toFloat() * height
            }

            // Each entry goes to Color.parseColor, which throws on a format it cannot read, such
            // as a stray space.
            val colorArray = gradientColors!!.split(",").map {
                Color.parseColor(it)
            }.toIntArray()

            // Null stops spread the colours evenly; when given, their count must equal the colour
            // count or LinearGradient throws.
            val stopArray = gradientStops?.let { stops ->
                stops.split(",").map { it.toFloat() }.toFloatArray()
            }

            gradient = LinearGradient(
                startX,
                startY,
                endX,
                endY,
                colorArray,
                stopArray,
                Shader.TileMode.CLAMP
            )
            // The shader stays on the text paint, so later draws reuse it without rebuilding.
            paint.shader = gradient
        }
        super.onDraw(canvas)

    }
}
