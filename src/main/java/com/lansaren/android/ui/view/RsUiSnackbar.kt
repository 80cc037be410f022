/*
 * Notification banner that fills its text, button and close controls in show(), appears with a
 * fade and grow, and leaves with a fade and shrink. Every visibility change goes through the
 * overridden setVisibility, which records the request in pendingVisibility and posts the
 * animation. The real visibility changes only inside applyVisibilityAnimation, and for a hide only
 * after a 200 ms deferred runnable. A later show cancels that runnable, so a quick hide then show
 * ends visible. Child views are looked up once and cached by id.
 */
package com.lansaren.android.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.lansaren.android.ui.R

class RsUiSnackbar @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {
    /**
     * Invoked after each animation start whose target is not GONE, so it runs when the banner
     * appears.
     */
    private var dismissCallback: (() -> Unit)? = null
    /**
     * Bound to the creating thread's looper and used only for the auto-dismiss timer.
     */
    private var handler = Handler()

    // The most recently requested visibility, which leads the real one while an animation runs.
    private var pendingVisibility: Int? = null

    // The scheduled end of the current fade-out, if any.
    private var deferredHide: Runnable? = null

    // 缓存通过id查找到的View
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    init {
        LayoutInflater.from(context).inflate(R.layout.rs_layout_view_snackbar, this)
    }

    /**
     * 展示通知
     * @param title 标题
     * @param desc 副标题
     * @param showClose 是否展示关闭按钮
     * @param autoDismiss 通知是否支持自动关闭
     * @param buttonText 通知按钮的标题
     * @param hybridSwitch 点击通知按钮后是否关闭通知
     * @param buttonAction 通知按钮的点击事件
     * @param dismissCallback 通知的可见性变为非GONE时的回调
     */
    fun show(title: String, desc: String, showClose: Boolean, autoDismiss: Boolean, buttonText: String,
             hybridSwitch: Boolean, buttonAction: (() -> Unit)?, dismissCallback: (() -> Unit)?) {
        // Drops the earlier 7 s auto-dismiss, so a repeated show restarts the timer; fades posted
        // with View.post are not on this handler and stay queued.
        handler.removeCallbacksAndMessages(null)

        this.dismissCallback = dismissCallback
        (findCachedView(R.id.tv_title) as TextView).apply {
            text = title
        }
        (findCachedView(R.id.tv_desc) as TextView).apply {
            text = desc
            // An empty description collapses its line.
            if (desc.isEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
            }
        }

        // An empty button text hides the button entirely.
        if (buttonText.isEmpty()) {
            (findCachedView(R.id.tv_btn) as TextView).apply {
                visibility = View.GONE
            }
        } else {
            (findCachedView(R.id.tv_btn) as TextView).apply {
                visibility = View.VISIBLE
            }
        }

        (findCachedView(R.id.tv_btn) as TextView).apply {
            text = buttonText
            // Reassigned on every show, capturing this call's hybridSwitch and action; when
            // hybridSwitch is set, hide is requested before the action runs.
            setOnClickListener {
                if (hybridSwitch) {
                    hide()
                }
                buttonAction?.invoke()
            }
        }

        // Tapping the close background always hides; the !! throws if the layout lacks this view.
        findCachedView(R.id.view_close_bg)!!.setOnClickListener {
            hide()
        }

        if (showClose) {
            (findCachedView(R.id.group_close) as Group).apply {
                visibility = View.VISIBLE
            }
        } else {
            (findCachedView(R.id.group_close) as Group).apply {
                visibility = View.GONE
            }
        }

        // Goes through the override: if the banner is already visible or a show is pending, this
        // does nothing, so the content updates without a new fade-in or callback.
        visibility = View.VISIBLE

        if (autoDismiss) {
            // Delay in milliseconds.
            this.handler.postDelayed({
                hide()
            }, 7000)
        }
    }

    fun hide() {
        // Only requests the change; the view stays visible while the 200 ms fade-out runs.
        visibility = View.GONE
    }

    /**
     * This is a no-op when the value matches the last requested one. Otherwise the change is posted and animated,
     * and the real visibility only updates inside the animation path. For a hide, the snackbar
     * stays VISIBLE until the fade-out finishes.
     */
    override fun setVisibility(visibility: Int) {
        // Compares with the last request, not the real visibility, which stays VISIBLE during a
        // fade-out. After hide() records GONE, another hide() is ignored, but show() still
        // schedules a fade-in.
        if ((pendingVisibility ?: this.visibility) != visibility) {
            pendingVisibility = visibility
            // Each accepted request posts its own animation, and they run in the order they were
            // requested.
            post {
                applyVisibilityAnimation(visibility, this, this)
            }
        }
    }

    private fun applyVisibilityAnimation(visibility: Int, view: Any, warningView: RsUiSnackbar) {
        if (visibility == View.VISIBLE) {
            // Cancels a fade-out still waiting to finish, so a show within 200 ms of a hide is not
            // undone by the pending GONE.
            deferredHide?.let { warningView.removeCallbacks(it) }
            deferredHide = null
            // super.setVisibility skips the override, so there is no new pending check or
            // recursive post.
            super.setVisibility(visibility)
            // Appearing fades alpha from 0 to 1 and scales from 0.8 to 1 over 300 ms.
            val alphaAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                interpolator = AccelerateDecelerateInterpolator()
                duration = 300
                addUpdateListener { animation ->
                    updateAlpha(warningView, animation)
                }
            }
            alphaAnimator.start()

            val scaleAnimator = ValueAnimator.ofFloat(0.8f, 1f).apply {
                interpolator = AccelerateDecelerateInterpolator()
                duration = 300
                addUpdateListener { animation ->
                    updateScale(warningView, animation)
                }
            }
            scaleAnimator.start()
        } else {
            // Leaving runs the reverse over 200 ms, with the view still visible.
            val alphaOutAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
                interpolator = AccelerateDecelerateInterpolator()
                duration = 200
                addUpdateListener { animation ->
                    updateAlphaOut(warningView, animation)
                }
            }
            alphaOutAnimator.start()

            val scaleOutAnimator = ValueAnimator.ofFloat(1f, 0.8f).apply {
                interpolator = AccelerateDecelerateInterpolator()
                duration = 200
                addUpdateListener { animation ->
                    updateScaleOut(warningView, animation)
                }
            }
            scaleOutAnimator.start()

            // Its delay matches the 200 ms fade-out, so the view becomes GONE just as it fades
            // out. The runnable is kept so a later show can cancel it.
            val hideRunnable = Runnable {
                setVisibilityDeferred(view, visibility)
            }
            deferredHide = hideRunnable
            warningView.postDelayed(hideRunnable, 200)
        }

        // Runs for VISIBLE and INVISIBLE requests, not for GONE.
        if (visibility != View.GONE) {
            dismissCallback?.invoke()
        }
    }

    /**
     * The four update helpers copy the animator's current value onto the banner's alpha or scale.
     */
    private fun updateAlpha(warningView: RsUiSnackbar, animation: ValueAnimator) {
        val alpha = animation.animatedValue as Float
        warningView.apply {
            this.alpha = alpha
        }
    }

    private fun updateScale(warningView: RsUiSnackbar, animation: ValueAnimator) {
        val scale = animation.animatedValue as Float
        warningView.apply {
            scaleX = scale
            scaleY = scale
        }
    }

    private fun updateAlphaOut(warningView: RsUiSnackbar, animation: ValueAnimator) {
        val alpha = animation.animatedValue as Float
        warningView.apply {
            this.alpha = alpha
        }
    }

    private fun updateScaleOut(warningView: RsUiSnackbar, animation: ValueAnimator) {
        val scale = animation.animatedValue as Float
        warningView.apply {
            scaleX = scale
            scaleY = scale
        }
    }

    /**
     * Applies the final value through FrameLayout directly, skipping the override's check and
     * animation.
     */
    private fun setVisibilityDeferred(view: Any, visibility: Int) {
        super.setVisibility(visibility)
    }

    /**
     * Only hits are cached; a missing id returns null and is searched again on the next call.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

}
