/*
 * A framed, selectable row that inflates its layout into itself and takes its title from a string
 * attribute set in XML. Each setChecked call switches the background drawable and the title color
 * between a selected look and a normal look.
 */
package com.lansaren.dimensionplus.mine.storage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.lansaren.dimensionplus.R

class SelectItemView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
): FrameLayout(context, attributeSet) {
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_select_item_view, this, true)
        val a = context.obtainStyledAttributes(attributeSet, com.lansaren.android.ui.R.styleable.RsCustomView)
        // Reads the string at index 14 of the styleable array. It is null when the attribute is
        // absent, which leaves the title empty.
        val title = a.getString(14)
        a.recycle()
        findViewById<TextView>(com.calroto.android.R.id.tv_title).text = title
        updateStyle()
    }
    /**
     * This is declared after init, so the updateStyle call in init runs while the field still
     * holds the JVM default false and draws the unchecked look.
     */
    private var checked = false
    fun setChecked(isChecked: Boolean) {
        checked = isChecked
        updateStyle()
    }
    fun updateStyle() {
        if (checked) {
            findViewById<ViewGroup>(com.calroto.android.R.id.root_layout).setBackgroundResource(R.drawable.bg_select_item_view_selected)
            findViewById<TextView>(com.calroto.android.R.id.tv_title).setTextColor(context.getColor(R.color.Blue_6))
        } else {
            findViewById<ViewGroup>(com.calroto.android.R.id.root_layout).setBackgroundResource(R.drawable.bg_select_item_view_normal)
            findViewById<TextView>(com.calroto.android.R.id.tv_title).setTextColor(context.getColor(R.color.Black_a40))
        }

    }
}
