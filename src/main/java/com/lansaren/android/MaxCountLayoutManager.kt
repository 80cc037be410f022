/*
 * Caps a RecyclerView's measured height at the height of maxCount rows, but never makes it taller
 * than the height it would otherwise get. setMaxCount stores the cap. During measurement,
 * setMeasuredDimension asks computeMaxHeight, which sizes each row from the first laid-out child
 * plus its vertical margins and adds the layout's padding. With no children or a non-positive cap,
 * the height passes through unchanged.
 */
package com.lansaren.android

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 可以设置展示 item 个数的布局管理器
 * @hide
 * */
internal class MaxCountLayoutManager: LinearLayoutManager {
    /**
     * -1 means no cap.
     */
    private var maxCount: Int = -1

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    fun setMaxCount(count: Int) {
        maxCount = count
    }

    private fun computeMaxHeight(): Int {
        return if (childCount == 0 || maxCount <= 0) {
            0
        } else {
            val firstItem = getChildAt(0)!!
            val itemHeight = firstItem.height
            val lp = firstItem.layoutParams as RecyclerView.LayoutParams
            (itemHeight + lp.topMargin + lp.bottomMargin) * maxCount + paddingTop + paddingBottom
        }
    }

    override fun setMeasuredDimension(widthSize: Int, heightSize: Int) {
        val newHeight = computeMaxHeight()
        // This only shrinks: a computed height at or above the proposed one leaves the proposed
        // height in place.
        if (newHeight > 0 && newHeight < heightSize) {
            super.setMeasuredDimension(widthSize, newHeight)
        } else {
            super.setMeasuredDimension(widthSize, heightSize)
        }
    }
}
