/*
 * A display-only row that inflates the tip layout into this FrameLayout and sets its title and
 * subtitle text from the DebugTipView XML attributes. It attaches no listeners.
 */
package com.lansaren.dimensionplus.debug.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.lansaren.dimensionplus.R

/**
 * @description 只显示 TIP，不带交互
 */
class DebugTipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Caches each view found by id, so a repeat lookup returns the stored instance; a lookup that
     * finds nothing is not cached.
     */
    private fun <T : View> View.findViewCached(id: Int): T? {
        return viewCache[id] as? T ?: findViewById<T>(id)?.also { viewCache[id] = it }
    }

    init {
        // 载入布局
        LayoutInflater.from(context).inflate(R.layout.layout_debug_tip, this)

        // 设置属性
        context.obtainStyledAttributes(attrs, R.styleable.DebugTipView).run {
            findViewCached<TextView>(R.id.title)!!.text = getString(R.styleable.DebugTipView_title)
            findViewCached<TextView>(R.id.subTitle)!!.text = getString(R.styleable.DebugTipView_subtitle)
            // The TypedArray is released only after both reads.
            recycle()
        }
    }
}
