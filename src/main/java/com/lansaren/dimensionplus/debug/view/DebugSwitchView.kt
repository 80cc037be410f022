/*
 * Inflates the switch-row layout into this FrameLayout and sets its title and subtitle text from
 * the DebugSwitchView XML attributes.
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
 * @description 开关按键
 */
class DebugSwitchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * A public lookup typed as non-null. It returns the cached view for the id if there is one,
     * and otherwise returns the findViewById result, storing it in the cache when it is found.
     */
    fun <T : View> findViewCached(id: Int): T {
        return (viewCache[id] as? T ?: findViewById<T>(id)?.also { viewCache[id] = it }) as T
    }

    init {
        // 载入布局
        LayoutInflater.from(context).inflate(R.layout.layout_debug_switch, this)

        // 设置属性
        context.obtainStyledAttributes(attrs, R.styleable.DebugSwitchView).run {
            findViewCached<TextView>(R.id.title)!!.text = getString(R.styleable.DebugSwitchView_title)
            findViewCached<TextView>(R.id.subTitle)!!.text = getString(R.styleable.DebugSwitchView_subtitle)
            // Recycled only after both attribute reads.
            recycle()
        }
    }
}
