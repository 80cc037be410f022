/*
 * Draws a scale of text labels on a Canvas. On creation it holds 201 labels from -100m to 100m,
 * all at location 0, so callers must set each location. When visible, drawCoords draws each label
 * in its own color. With alignLeft the labels form a column at x=offset and location is used as y.
 * Otherwise they form a row at screen height minus offset and location is used as x.
 */
package com.lansaren.android.render.feature

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.lansaren.android.getDimensionForScreen
import com.lansaren.android.render.R
import com.lansaren.android.utils.ScreenUtils

/**
 * 由 Canvas 2D 绘制的 浮空 坐标标尺 工具
 */
class CoordDrawer constructor(
    val alignLeft: Boolean = true,
    var offset : Float = 100f
) {

    /**
     * 是否绘制
     */
    var visible = false

    /**
     * 要绘制的文本
     */
    val coordTexts = mutableListOf<CoordText>()

    /**
     * 刻度的最大值
     */
    val maxCoord = 100

    init {
        // The range is inclusive, so index i+100 holds the label for i.
        for(i in -maxCoord..maxCoord){
            coordTexts.add(CoordText("${i}m",0f))
        }
    }

    /**
     * tag文本画笔
     */
    private val textPaint by lazy {
        Paint().apply {
            color = Color.parseColor("#FFFFFF")
            isAntiAlias = true // 文本抗锯齿
            textSize = getDimensionForScreen(R.dimen.rsdp11,R.dimen.pd11).toFloat()
        }
    }


    /**
     * 绘制 文本
     */
    fun drawCoords(canvas: Canvas){
        if(!visible){
            return
        }
        when(alignLeft){
            true ->{
                coordTexts.forEach {
                    // The single shared paint changes color before each label.
                    textPaint.color = it.textColor
                    canvas.drawText(it.text, offset, it.location, textPaint)
                }
            }
            else->{
                coordTexts.forEach {
                    textPaint.color = it.textColor
                    canvas.drawText(it.text,it.location, ScreenUtils.getScreenHeight() - offset, textPaint)
                }
            }
        }
    }
}
