/*
 * Draws a label name in white 13dp centered text over a background drawable that the select flag
 * switches. Touches are hit-tested by hand against the size stored in onMeasure. When the label is
 * unselected, any down press reports onSelect. When it is selected, a down press in the upper half
 * reports delete on the left and onEdit on the right. labelName must be set with setLabelName
 * before the first draw, and labelId must be set before the first touch, because both are lateinit
 * and reading them earlier throws.
 */
package com.lansaren.android.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View

import com.lansaren.android.render.R
import com.lansaren.android.utils.dpToPx

@SuppressLint("ViewConstructor")
class LabelView(context: Context) : View(context) {

    var select:Boolean = false
        set(value) {
            field = value
            if (field){
                setBackgroundResource(R.drawable.icon_label_bg_select)
            } else {
                setBackgroundResource(R.drawable.icon_label_bg)
            }
        }
    var clickListener:ClickListener? = null

    fun setLabelName(labelName:String){
        this.labelName = labelName
    }


    lateinit var labelId: String
    private lateinit var labelName: String


    private val innerTextPaint: Paint by lazy {
        Paint().apply {
            this.color = Color.WHITE
            this.textSize = dpToPx(13f)
            this.textAlign = Paint.Align.CENTER
        }
    }

    override fun onDraw(canvas: Canvas) {
        // The text is centered horizontally, and its baseline sits at three fifths of the height,
        // for example y = 30 for a height of 50.
        canvas.drawText(labelName, viewWidth / 2f, (viewHeight / 5f * 3), innerTextPaint)
    }

    private var viewWidth : Int = 0
    private var viewHeight : Int = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // The sizes come from the measure specs, and both onDraw and the touch zones use them.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec)
        viewHeight = MeasureSpec.getSize(heightMeasureSpec)

    }

    override fun onTouchEvent(event: MotionEvent): Boolean {

        event.apply{
            val x = this.x
            val y = this.y

            if (this.action == MotionEvent.ACTION_DOWN){
                if (select){
                    // upper half: left side deletes, right side edits
                    if (y < (viewHeight / 2f)){
                        if (x < (viewWidth / 2f)){
                            clickListener?.delete(labelId)
                        } else {
                            clickListener?.onEdit(labelId)
                        }
                    }
                } else {
                    clickListener?.onSelect(labelId)
                }
            }
        }


        // Every event is consumed, so the parent never receives touches on this view.
        return true
    }

    interface ClickListener{
        fun onEdit(labelId: String)
        fun onSelect(labelId:String)
        fun delete(labelId: String)
    }

}
