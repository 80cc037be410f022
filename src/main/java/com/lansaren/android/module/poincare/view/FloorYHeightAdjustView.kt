/*
 * A horizontal line with a drag handle and a floor-name label, inflated into this layout and bound
 * to a FloorYModel; its floor and y read back as 1 and 0f until a model is set. screenY converts
 * between this view's y and the vertical centre of the inner line. Handle and label visibility
 * follow the pinned flag set by setIsPinedUI, the selection state, and the dimensionVisible
 * argument of updateHandleVisibility; setSelected swaps the line colour and the handle image.
 */
package com.lansaren.android.module.poincare.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansaren.android.base.RsBase
import com.lansaren.android.module.poincare.R
import com.lansaren.android.setViewInvisible
import com.lansaren.android.showView
import com.ellario.android.viewmodel2.poincare.flooryheight.FloorYModel

internal class FloorYHeightAdjustView(context: Context, attributeSet: AttributeSet?) : ConstraintLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.poincare_layout_view_floor_y_height_adjust, this)
    }

    private var floorYModel: FloorYModel? = null

    fun setFloorYModel(floorYModel: FloorYModel) {
        this.floorYModel = floorYModel
        val tvFloorName = findViewById<TextView>(R.id.tv_floor_name)
        tvFloorName.text = this.floorYModel?.name
    }

    val floor: Int
        get() {
            return floorYModel?.floor ?: 1
        }

    val floorY: Float
        get() {
            return floorYModel?.y ?: 0f
        }

    var screenY: Float
        get() {
            // With view y 100, the line parent at 20 and the line at 5 with height 4, the result
            // is 100 + 20 + 5 + 2 = 127; the half height uses integer division.
            return y + findViewById<ConstraintLayout>(R.id.layout_line_parent).y + findViewById<View>(R.id.view_line).y + findViewById<View>(R.id.view_line).height / 2
        }
        set(value) {
            val layoutLineY = findViewById<ConstraintLayout>(R.id.layout_line_parent).y
            // A line parent at y 0 is taken as not yet laid out, so the move is posted until the
            // offsets are measured; a parent that genuinely sits at 0 also takes the posted path.
            if (layoutLineY == 0f) {
                post {
                    setLineY(value)
                }
            } else {
                setLineY(value)
            }
        }

    private fun setLineY(value: Float) {
        // This is the inverse of the getter: setting 127 with the offsets above puts this view at
        // y 100.
        this.y = value - findViewById<ConstraintLayout>(R.id.layout_line_parent).y - findViewById<View>(R.id.view_line).y -
            findViewById<View>(R.id.view_line).height / 2
    }

    private var pinned: Boolean = false

    fun updateHandleVisibility(dimensionVisible: Boolean, selected: Boolean = false) {
        if (dimensionVisible) {
            findViewById<ImageView>(R.id.view_handle).setViewInvisible()
            if (!selected) {
                // 隐藏后未选中状态才隐藏 floor-name
                findViewById<ConstraintLayout>(R.id.cl_floor_name).setViewInvisible()
            }
        } else if (!pinned) {
            // 不是锁定状态才显示拖动手柄
            findViewById<ImageView>(R.id.view_handle).showView()
            findViewById<ConstraintLayout>(R.id.cl_floor_name).showView()
        } else {
            // When pinned, the label is shown but the handle stays as setIsPinedUI left it.
            findViewById<ConstraintLayout>(R.id.cl_floor_name).showView()
        }
    }

    fun setIsPinedUI(value: Boolean) {
        if (value) {
            findViewById<ImageView>(R.id.view_handle).setViewInvisible()
        } else {
            findViewById<ImageView>(R.id.view_handle).showView()
        }
        // The flag is stored so that later updateHandleVisibility calls never show the handle
        // while pinned.
        pinned = value
    }

    override fun setSelected(value: Boolean) {
        super.setSelected(value)

        if (value) {
            findViewById<View>(R.id.view_line).setBackgroundColor(RsBase.application.getColor(R.color.sys_color_btn_brand_highest_dark))
            findViewById<ImageView>(R.id.view_handle).setImageResource(R.drawable.poincare_ic_y_height_adjust_handle_selected)
        } else {
            findViewById<View>(R.id.view_line).setBackgroundColor(RsBase.application.getColor(R.color.sys_color_icon_white_vs_black_highest_dark))
            findViewById<ImageView>(R.id.view_handle).setImageResource(R.drawable.poincare_ic_y_height_adjust_handle)
        }
    }
}
