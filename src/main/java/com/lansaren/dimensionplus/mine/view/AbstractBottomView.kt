/*
 * Base for a panel shown at the bottom of a BottomViewContainer. show builds the view through
 * createView and then bindView, and hands the panel to the container, which attaches it and
 * animates it. dismissAnimated clears showing and asks the container to slide the view out. It
 * reports to the callbacks only once that slide ends. Because showing is cleared first, repeated
 * dismiss calls do nothing until the next show.
 */
package com.lansaren.dimensionplus.mine.view

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup

abstract class AbstractBottomView {

    interface Callback {
        fun onItemClick(view: View?, position: Int)

        /**
         * @param fromOuter 是否是外部点击关闭
         */
        fun onDismiss(fromOuter: Boolean)
    }

    abstract class Callback2 {
        /**
         * @param fromOuter 是否是外部点击关闭
         */
        abstract fun onDismiss(fromOuter: Boolean)
    }

    var contentView: View? = null
        private set
    var showing: Boolean = false
        private set
    private var container: BottomViewContainer? = null
    var callback: Callback? = null
    private var dismissCallback: Callback2? = null

    var wrapper: ViewGroup? = null

    open fun isCancelable(): Boolean {
        return false
    }

    open fun getBackgroundColor(): Int {
        return Color.parseColor("#00000000")
    }

    open fun onAttach() {
    }

    open fun onDismissEnd() {
    }

    /**
     * because dismissAnimated() will wait for the animation to complete,
     * it maybe is better to know when you need to start dismiss,
     * and not block your dismiss operation untill it finish
     */
    abstract fun onDismissStart(context: Context?)

    abstract fun createView(context: Context?): View

    abstract fun bindView(view: View?)


    /**
     * Order matters: contentView must exist before container.show, because the container attaches
     * and animates contentView and adds nothing when it is null.
     */
    fun show(container: BottomViewContainer) {
        showing = true
        this.container = container
        contentView = createView(container.context)
        bindView(contentView)
        container.show(this)
    }

    open fun dismiss(block: (() -> Unit)?) {
        dismissAnimated(false, block)
    }

    /**
     * showing is cleared first, so a second call, such as an outside click during the slide, is
     * ignored. onDismissStart runs right after the slide begins, while callback and block wait
     * until the container's 300 ms animation ends.
     */
    open fun dismissAnimated(fromOuter: Boolean = false, block: (() -> Unit)? = null) {
        if (showing) {
            showing = false
            dismissCallback?.onDismiss(fromOuter)
            container?.animateDismiss(this) {
                callback?.onDismiss(fromOuter)
                block?.invoke()
            }
            onDismissStart(contentView?.context)
        }
    }
}
