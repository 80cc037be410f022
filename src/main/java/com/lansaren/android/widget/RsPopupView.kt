/*
 * Base class for a popup placed inside an existing ViewGroup: show inflates the subclass layout
 * and adds it at pixel margins, and dismiss removes it from its parent. The attached and showing
 * flags change together, and the view cache lasts until dismiss.
 */
package com.lansaren.android.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

abstract class RsPopupView(
    val context: Context
): LifecycleOwner{
    lateinit var contentView: View

    fun dismiss() {
        // Calling this when the popup is not shown does nothing.
        if (!attached || !showing) {
            return
        }
        viewCache.clear()
        // The parent is the ViewGroup that was passed to show.
        val p = contentView.parent as ViewGroup
        p.removeView(contentView)
        attached = false
        showing = false
    }

    private var attached = false

    private var showing = false

    fun <T: View> findView(@IdRes id: Int) : T {
        val view = viewCache[id]
        if (view != null) {
            return view as T
        }
        val findView = contentView.findViewById<View>(id)
        viewCache[id] = findView
        return findView as T
    }

    protected val viewCache by lazy {
        mutableMapOf<Int, View>()
    }

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    fun isShowing() = showing

    private fun isAttached() = attached

    /**
     * This returns early while attached, and each new show inflates a fresh contentView. The
     * margins are truncated, so 12.7f becomes 12 px.
     */
    fun show(view: ViewGroup, leftMargin: Float, topMargin: Float) {
        if (isAttached()) {
            return
        }
        val inflater = LayoutInflater.from(context)
        // With a null root, the layout root's own layout_ attributes are dropped, and the params
        // built below apply instead.
        contentView = inflater.inflate(getLayoutId(), null, true)

        with(FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)) {
            this.leftMargin = leftMargin.toInt()
            this.topMargin = topMargin.toInt()
            view.addView(contentView, this)
        }
        attached = true
        showing = true
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
        // The hook runs after the view is added and the lifecycle is STARTED.
        onContentViewCreated(contentView)
    }

    protected abstract fun onContentViewCreated(contentView: View)

    private val lifecycleRegistry by lazy {
        LifecycleRegistry(this)
    }

    override fun getLifecycle(): Lifecycle = lifecycleRegistry
}
