/*
 * Shows a one-line guide bubble that fades in above a point given relative to the center of a
 * parent FrameLayout. The view is built in two steps. showAtPosition first sets the text and adds
 * the view wrapped to its content. After the first layout pass it places the view and runs fadeIn,
 * which animates the inner container from transparent to opaque over 300 ms. setContent returns
 * the view so that calls can be chained.
 */
package com.lansaren.android.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.lansaren.android.render.R
import com.lansaren.android.utils.dpToPxInt

class PointGuideView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var container: ConstraintLayout? = null
    private var contentView: TextView? = null


    private var content = ""
    init {

        inflate(context, R.layout.view_point_guide, this)
        container = findViewById(R.id.cl_guide_container)
        contentView = findViewById(R.id.tv_guide_content)
    }

    fun setContent(content: String):View{
        this.content = content
        contentView?.text = content
        return this
    }

    fun fadeIn(){
        container?.apply {
            // The alpha is reset to 0 before the container is shown, so the container never
            // flashes at full opacity before the animation starts.
            this.alpha = 0f
            this.visibility = VISIBLE

            animate()
                .alpha(1f)
                .setDuration(300)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
        }

    }

    companion object{
        fun showAtPosition(context: Context,parent:FrameLayout,positionX:Float, positionY:Float, content:String):PointGuideView {
            val guideView = PointGuideView(context = context)
            guideView.setContent(content)

            parent.addView(guideView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))

            // position relative to the parent's center once the guide has been measured
            guideView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    // The listener removes itself, so the positioning and fade run only once, on
                    // the first layout.
                    guideView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    val centerX: Float = parent.width/2f
                    val centerY: Float = parent.height/2f
                    val offset = dpToPxInt(18)
                    val x = centerX + positionX - guideView.width/2f
                    // positionY points up from the center, and the view is centered horizontally
                    // with its bottom 18dp above the point. For a 1000 by 2000 parent, a point of
                    // (100, 200), a 200 by 80 view and a 54 px offset, this gives x = 500 and y =
                    // 666.
                    val y = centerY - positionY - offset - guideView.height
                    guideView.x = x
                    guideView.y = y
                    guideView.fadeIn()
                }
            })


            return guideView
        }
    }



}
