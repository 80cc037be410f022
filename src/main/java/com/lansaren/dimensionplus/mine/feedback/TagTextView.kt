/*
 * A text tag that flips its selected state on each click, switching between a blue and a grey
 * background, and then forwards the click to the click property.
 */
package com.lansaren.dimensionplus.mine.feedback

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import com.lansaren.android.dpToPxInt
import com.lansaren.dimensionplus.R

class TagTextView(context: Context, attrs: AttributeSet?) :
    androidx.appcompat.widget.AppCompatTextView(context, attrs) {

    private var viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * 标签是否被选中
     */
    var select = false
        set(b) {
            field = b
            setBackgroundResource(
                if (b)
                    R.drawable.bg_blue_4
                else
                    R.drawable.bg_grey_4
            )
        }

    /**
     * 标签点击事件
     */
    var click: OnClickListener? = null

    init {
        setPadding(dpToPxInt(8), dpToPxInt(4), dpToPxInt(8), dpToPxInt(4))
        setTextColor(Color.WHITE)
        textSize = 12f
        // Assigning through the setter applies the grey background, which the property's initial
        // value alone does not do.
        select = false
        setOnClickListener { onTagClick(it) }
    }

    private fun onTagClick(view: View) {
        // The state is toggled before the listener runs, so the listener reads the new value.
        select = !select
        click?.onClick(view)
    }
}
