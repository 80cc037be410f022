/*
 * Open base for setting rows with an icon, title, info text, an optional description and a
 * divider. The layout comes from the overridable layoutId inflated in init, so a subclass may
 * supply its own layout, which must still contain every id used here. Attributes fill the parts
 * once; setViewEnable dims the children and changes the row's enabled flag together.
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

open class RsUiSettingItemView2 @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    ConstraintLayout(context, attributeSet) {

    /**
     * Read during construction, before any subclass fields are initialised, so overrides must
     * return a constant.
     */
    open val layoutId: Int get() = R.layout.rs_layout_view_item_setting2

    init {
        LayoutInflater.from(context).inflate(layoutId, this)

        val array = context.obtainStyledAttributes(attributeSet, R.styleable.RsCustomView, 0, 0)
        val title = array.getString(R.styleable.RsCustomView_rsTitle)
        val info = array.getString(R.styleable.RsCustomView_rsInfo)
        val desc = array.getString(R.styleable.RsCustomView_rsDesc)
        val iconDrawable = array.getDrawable(R.styleable.RsCustomView_rsIconSrc)
        // The default is true, so the divider shows unless the attribute says otherwise.
        val showBottomLine = array.getBoolean(R.styleable.RsCustomView_rsShowBottomLine, true)
        array.recycle()

        setTitle(title)
        setDesc(desc)
        setIconDrawable(iconDrawable)
        setInfo(info)
        findViewById<View>(R.id.view_line).visibility = if (showBottomLine) VISIBLE else GONE
    }

    fun setTitle(title: String?) {
        findViewById<TextView>(R.id.tv_name).text = title
    }

    fun setIconDrawable(drawable: Drawable?) {
        findViewById<ImageView>(R.id.iv_icon).setImageDrawable(drawable)
        // Every drawable set here is tinted with the same colour resource, replacing its own
        // colours.
        findViewById<ImageView>(R.id.iv_icon).setColorFilter(
            context.resources.getColor(R.color.sys_color_icon_white_vs_black_high_dark)
        )
    }

    fun setInfo(info: String?) {
        findViewById<TextView>(R.id.tv_info).text = info
    }

    fun setDesc(desc: String?) {
        // A null or empty description collapses the view, so rows without one take no extra space.
        findViewById<TextView>(R.id.tv_desc).apply {
            text = desc
            visibility = if (desc.isNullOrEmpty()) GONE else VISIBLE
        }
    }

    /**
     * Covers five children, including iv_detail, which no setter here fills; each id must exist in
     * the layout or the setAlpha call fails on a null view.
     */
    private fun setItemAlpha(alpha: Float) {
        findViewById<ImageView>(R.id.iv_icon).setAlpha(alpha)
        findViewById<TextView>(R.id.tv_name).setAlpha(alpha)
        findViewById<TextView>(R.id.tv_desc).setAlpha(alpha)
        findViewById<TextView>(R.id.tv_info).setAlpha(alpha)
        findViewById<ImageView>(R.id.iv_detail).setAlpha(alpha)
    }

    /**
     * Disabled rows are drawn at 0.4 alpha; only this row's own enabled flag changes, and
     * subclasses add their own controls on top.
     */
    open fun setViewEnable(enable: Boolean) {
        if (enable) {
            setItemAlpha(1f)
            this.isEnabled = true
        } else {
            setItemAlpha(0.4f)
            this.isEnabled = false
        }
    }

}
