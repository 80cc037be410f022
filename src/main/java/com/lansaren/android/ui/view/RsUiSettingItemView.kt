/*
 * Setting row with an icon, title and description, filled once from XML attributes after its
 * layout is inflated into itself. Setters let code change each part later. The bottom divider
 * shows unless rsShowBottomLine is false, and only construction decides it.
 */
package com.lansaren.android.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansaren.android.ui.R

class RsUiSettingItemView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    ConstraintLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.rs_layout_view_item_setting, this)

        val array = context.obtainStyledAttributes(attributeSet, R.styleable.RsCustomView, 0, 0)
        val title = array.getString(R.styleable.RsCustomView_rsTitle)
        val desc = array.getString(R.styleable.RsCustomView_rsDesc)
        val iconDrawable = array.getDrawable(R.styleable.RsCustomView_rsIconSrc)
        // The default is true, so the divider shows when the attribute is absent.
        val showBottomLine = array.getBoolean(R.styleable.RsCustomView_rsShowBottomLine, true)
        array.recycle()

        setTitle(title)
        setDesc(desc)
        setIconDrawable(iconDrawable)
        // GONE rather than INVISIBLE, so a hidden divider takes no space.
        findViewById<View>(R.id.view_line).visibility = if (showBottomLine) VISIBLE else GONE
    }

    /**
     * Each setter looks up its view on every call; null clears the text or the image.
     */
    fun setTitle(title: String?) {
        findViewById<TextView>(R.id.tv_name).text = title
    }

    fun setIconDrawable(drawable: Drawable?) {
        findViewById<ImageView>(R.id.iv_icon).setImageDrawable(drawable)
    }

    fun setDesc(desc: String?) {
        findViewById<TextView>(R.id.tv_desc).text = desc
    }

}
