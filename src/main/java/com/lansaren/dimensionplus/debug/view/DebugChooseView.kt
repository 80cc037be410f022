/*
 * Inflates the choose-row layout into this FrameLayout and sets its title and subtitle text from
 * the DebugChooseView XML attributes. Views are looked up by id once and kept in a map, so a later
 * lookup for the same id skips findViewById.
 */
package com.lansaren.dimensionplus.debug.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.lansaren.dimensionplus.R

class DebugChooseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Returns the cached view for id, or else searches the receiver and caches the result only
     * when it is non-null.
     */
    private fun <T : View> View.findViewCached(id: Int): T? {
        return viewCache[id] as? T ?: findViewById<T>(id)?.also { viewCache[id] = it }
    }

    init {
        // 载入布局
        LayoutInflater.from(context).inflate(R.layout.layout_debug_chooseview, this)

        // 设置属性
        context.obtainStyledAttributes(attrs, R.styleable.DebugChooseView).run {
            findViewCached<TextView>(R.id.title)!!.text = getString(R.styleable.DebugChooseView_title)
            findViewCached<TextView>(R.id.subTitle)!!.text = getString(R.styleable.DebugChooseView_subtitle)
            // Recycling must come after both reads, because the TypedArray cannot be read once it
            // is recycled.
            recycle()
        }
    }
}
