/*
 * Wraps a PopupWindow whose content is inflated fresh on every show, and reports its state through
 * a LifecycleOwner. Each show method returns early while a popup is showing; otherwise it calls
 * createPopup and then positions the window. createPopup inflates the layout, works out the window
 * size from the subclass hooks or the layout's first child, and moves the lifecycle to STARTED.
 * Dismissing clears the view cache, runs the dismiss callback and moves the lifecycle to
 * DESTROYED. The view lookups use contentView, so they work only after createPopup has run.
 */
package com.lansaren.android.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.annotation.IdRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.lansaren.android.postWrapped
import com.lansaren.android.utils.ScreenUtils
import com.lansaren.android.utils.StatusBarUtils

abstract class RsPopupWindow2(val context: Context) : LifecycleOwner {

    lateinit var popupWindow: PopupWindow
    var started: Boolean = false
    lateinit var contentView: ViewGroup

    var showing = false
        private set
    private var onDismissCallback: (() -> Unit)? = null

    abstract fun getLayoutId(): Int

    abstract fun onShown(view: View)

    /**
     * Maps view ids to views in the current contentView; it is cleared on each createPopup and on
     * dismiss, so no entry outlives its inflation.
     */
    val viewCache by lazy {
        mutableMapOf<Int, View>()
    }

    val lifecycleRegistry: LifecycleRegistry by lazy {
        LifecycleRegistry(this)
    }

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    /**
     * A positive pixel value is used as is; zero or a negative value, including this default
     * MATCH_PARENT (-1), falls back to the layout's first child's params.
     */
    open fun getContentWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    open fun getContentHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    open fun isOutsideTouchable() = true

    fun createPopup(): Pair<Int, Int> {
        viewCache.clear()
        val inflater = LayoutInflater.from(context)
        val layoutId = getLayoutId()
        val layoutView = inflater.inflate(layoutId, null)
        contentView = layoutView as ViewGroup
        onContentViewCreated(contentView)
        val innerView = contentView.getChildAt(0)
        // Both measure specs are 0, which is UNSPECIFIED, so measuredWidth and measuredHeight hold
        // the content's natural size that the centered show methods use.
        contentView.measure(0, 0)
        val contentWidth = run {
            val value = getContentWidth()
            if (value > 0) {
                value
            } else {
                // This may be MATCH_PARENT (-1) or WRAP_CONTENT (-2), which PopupWindow accepts as
                // layout sizes.
                innerView.layoutParams.width
            }
        }
        val contentHeight = run {
            val value = getContentHeight()
            if (value > 0) {
                value
            } else {
                // a full-height child fills the screen below the status bar
                if (innerView.layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    ScreenUtils.getScreenHeight() - StatusBarUtils.getStatusBarHeight(context)
                } else {
                    innerView.layoutParams.height
                }
            }
        }
        popupWindow = PopupWindow(contentView, contentWidth, contentHeight)
        popupWindow.isOutsideTouchable = isOutsideTouchable() // 点击弹窗外部时取消弹窗
        popupWindow.isFocusable = true // 防止弹起的 popupWindow 视图可交互
        popupWindow.setOnDismissListener {
            // The flag is reset in a posted runnable, so it turns false only after this callback
            // returns.
            postWrapped { showing = false }
            onDismissCallback?.invoke()
            viewCache.clear()
            onDestroy()
        }
        showing = true
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
        started = true
        onShown(contentView)
        return Pair(contentWidth, contentHeight)
    }

    open fun onContentViewCreated(contentView: ViewGroup) {
    }

    fun setOnDismissCallback(callBack: () -> Unit) {
        this.onDismissCallback = callBack
    }

    open fun onDestroy() {
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
    }

    open fun showAsDropDown(
        view: View,
        xOffset: Int = 0,
        yOffset: Int = 0,
    ) {
        // The popup is already up, so a second call neither recreates the window nor shows a
        // duplicate.
        if (showing) return
        createPopup()
        popupWindow.showAsDropDown(view, xOffset, yOffset)
        showing = true
    }

    open fun showBelow(view: View, yOffset: Int) {
        if (showing) return
        createPopup()
        popupWindow.showAsDropDown(view, 0, yOffset)
        showing = true
    }

    open fun showBelowCentered(view: View, yOffset: Int) {
        if (showing) return
        val (contentWidth, _) = createPopup()
        // With an anchor 200 px wide and content 120 px wide, the x offset is (200 - 120) / 2 =
        // 40, which centres the popup under the anchor.
        val width = if (contentWidth > 0) contentWidth else contentView.measuredWidth
        popupWindow.showAsDropDown(view, (view.width - width) / 2, yOffset)
        showing = true
    }

    open fun showAboveCentered(view: View, xOffset: Int, yOffset: Int) {
        if (showing) return
        createPopup()
        // showAsDropDown puts the popup's top at the anchor's bottom, so subtracting both heights
        // puts its bottom at the anchor's top; with content 100x60 and an anchor 40x20, x = -50 +
        // 20 = -30 and y = -60 - 20 = -80 before the offsets.
        popupWindow.showAsDropDown(view, -contentView.measuredWidth / 2 + view.width / 2 + xOffset, -contentView.measuredHeight - view.height + yOffset)
        showing = true
    }

    open fun showAtLocation(
        view: View,
        gravity: Int,
        zeroX: Int,
        zeroY: Int
    ) {
        if (showing) return
        createPopup()
        popupWindow.showAtLocation(view, gravity, zeroX, zeroY)
        showing = true
    }


    open fun dismiss() {
        if (showing) {
            // popupWindow is lateinit, and showing is true only after createPopup has assigned it.
            popupWindow.dismiss()
        }
        showing = false
    }

    /**
     * Returns null when the id is absent and caches only the views it finds.
     */
    fun findCachedView(@IdRes id: Int): View? {
        return viewCache[id] ?: contentView.findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }


    /**
     * Expects the id to exist in contentView.
     */
    fun requireCachedView(@IdRes id: Int): View {
        return viewCache[id] ?: contentView.findViewById<View>(id).also {
            viewCache[id] = it
        }
    }

    /**
     * These aliases all delegate to the two cached lookups above; the generic ones cast the result
     * to the caller's type without checking it.
     */
    fun requireView(@IdRes id: Int): View = requireCachedView(id)

    fun findView(@IdRes id: Int): View = requireCachedView(id)

    fun findViewOrNull(@IdRes id: Int): View? = findCachedView(id)

    fun findViewById(@IdRes id: Int): View = requireCachedView(id)

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(@IdRes id: Int): T = requireCachedView(id) as T

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewByIdOrNull(@IdRes id: Int): T? = findCachedView(id) as T?

    inline fun <reified T : View> getCachedViewAs(@IdRes id: Int): T {
        return requireCachedView(id) as T
    }
}
