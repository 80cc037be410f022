/*
 * Shows a settings row with a title, an optional info or status text, an arrow and a bottom
 * divider. The row comes from an inflated layout whose title, info and divider are filled from
 * RsCustomView attributes. setInfo and setStatus both write to the same info TextView and hide it
 * when the text is null or empty. setViewEnable enables or disables the row and its child views
 * together and dims it when disabled.
 */
package com.lansaren.android.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.lansaren.android.ui.R

class RsUiSettingItemInfoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * Filled by findViewById in init; if the layout has no such id, it stays null and the setters
     * that use it do nothing.
     */
    private var infoView: TextView? = null

    private var titleView: TextView? = null

    private var arrowView: ImageView? = null

    init {
        // Inflating with this as the parent attaches the layout's views to this row; this must
        // happen before the findViewById calls below.
        LayoutInflater.from(context).inflate(R.layout.rs_layout_view_item_setting_status, this)

        val attributes = context.obtainStyledAttributes(attrs, R.styleable.RsCustomView, 0, 0)
        val title = attributes.getString(R.styleable.RsCustomView_rsTitle)
        val info = attributes.getString(R.styleable.RsCustomView_rsInfo)
        // The divider is shown unless the attribute turns it off.
        val showBottomLine = attributes.getBoolean(R.styleable.RsCustomView_rsShowBottomLine, true)
        attributes.recycle()

        infoView = findViewById(R.id.tv_status)
        titleView = findViewById(R.id.tv_name)
        arrowView = findViewById(R.id.iv_arrow)
        setTitle(title)
        setInfo(info)
        findViewById<View>(R.id.view_line).visibility = if (showBottomLine) VISIBLE else GONE
    }

    fun clearInfo() {
        setInfo(null)
    }

    /**
     * colorResId must be a color resource. Because setInfo does not reset the color, a color set
     * here remains for later text.
     */
    fun setStatus(statusText: String?, colorResId: Int) {
        infoView?.let {
            if (statusText.isNullOrEmpty()) {
                it.visibility = GONE
            } else {
                it.visibility = VISIBLE
                it.text = statusText
                it.setTextColor(context.getColor(colorResId))
            }
        }
    }

    fun setBottomLineVisible(isVisible: Boolean) {
        findViewById<View>(R.id.view_line)?.let {
            it.visibility = if (isVisible) VISIBLE else GONE
        }
    }

    fun setConnectedStatus(statusText: String) {
        // Shortcut for a status shown in the brand color.
        setStatus(statusText, R.color.sys_color_font_brand_highest_dark)
    }

    fun setInfo(info: String?) {
        infoView?.let {
            if (info.isNullOrEmpty()) {
                it.visibility = GONE
            } else {
                it.visibility = VISIBLE
                it.text = info
            }
        }
    }

    fun setTitle(title: String?) {
        titleView?.let {
            it.text = title
        }
    }

    fun setTitleVisible(visible: Boolean) {
        titleView?.let {
            // INVISIBLE keeps the title's space in the layout, unlike the info view, which is
            // hidden with GONE.
            it.visibility = if (visible) VISIBLE else INVISIBLE
        }
    }

    fun setViewEnable(enable: Boolean) {
        isEnabled = enable
        infoView?.let {
            it.isEnabled = enable
        }
        titleView?.let {
            it.isEnabled = enable
        }
        arrowView?.let {
            it.isEnabled = enable
        }
        // Alpha 0.4 dims the whole row when it is disabled.
        alpha = if (enable) 1.0f else 0.4f
    }
}
