/*
 * Base class for Dialog-backed popups: a subclass supplies a layout id and a content hook, and
 * showDialog waits the stored delay, registers with DialogManager and builds a new Dialog on each
 * real show. The showing flag, the view cache and the lifecycle are shared by every path. Showing
 * sets the lifecycle to STARTED. The cancel and dismiss listeners clear showing and the cache, and
 * dismissing sets the lifecycle to DESTROYED. dismiss2 posts its work through postWrapped, while
 * requestDismiss closes the dialog at once and blocks every later show.
 */
package com.lansaren.android.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.lansaren.android.postWrapped
import com.lansaren.android.runDelayed
import com.lansaren.android.theme.R
import com.lansaren.android.utils.ScreenUtils
import com.lansaren.android.utils.StatusBarUtils

abstract class RsDialog(
    /**
     * 展示弹窗的上下文
     */
    val context: Context
): LifecycleOwner{

    /**
     * 弹窗展示内容
     */
    protected lateinit var dialog: Dialog

    // 弹窗的根容器
    protected var contentView: View? = null

    // 界面是否显示
    protected var showing = false

    // 界面已销毁并请求关闭
    private var dismissRequested = false

    // 延时指定时间初始化并展示弹窗
    private var delay: Long = 0

    open fun show2() {
        showDialog(false)
    }

    /**
     * Both show and show2 end in showDialog(false), so they never wait for other dialogs to close.
     */
    open fun show() {
        show2()
    }

    /**
     * With the flag true and another dialog showing, this only enqueues with true and stops.
     * Otherwise it enqueues with the flag and, unless this dialog is already showing or its
     * Activity is finishing or destroyed, builds a fresh Dialog.
     */
    open fun showDialog(showAfterOtherDialogDismiss: Boolean = false) {
        runDelayed(delay) {
            // This is checked after the delay, so a requestDismiss made while waiting still
            // prevents the show.
            if (dismissRequested) {
                return@runDelayed
            }
            // 其他弹窗展示中，指定弹窗所有持续时间后再展示
            if (showAfterOtherDialogDismiss && DialogManager.instance.isAnyShowing()) {
                DialogManager.instance.enqueue(this, true)
                return@runDelayed
            }
            // 该弹窗正在展示
            DialogManager.instance.enqueue(this, showAfterOtherDialogDismiss)
            if (showing) {
                return@runDelayed
            }

            // 当前上下文已结束或已销毁
            if (context is Activity && (context.isFinishing || context.isDestroyed)) {
                return@runDelayed
            }

            // 创建dialog
            dialog = Dialog(context, getThemeStyle())
            // This runs before setContentView, while Window.requestFeature is still allowed.
            onWindowReady(dialog.window)

            // 获取弹窗xml根view
            val root = FrameLayout(context)
            LayoutInflater.from(context).inflate(getLayoutId(), root, true)
            contentView = root
            val vg = root.getChildAt(0)

            // 配置 dialog 参数
            dialog.apply {
                setContentView(contentView!!)
                onContentViewCreated(contentView!!)
                // A MATCH_PARENT height becomes the screen height minus the status bar, for
                // example 2400 − 80 = 2320 px.
                var height = vg.layoutParams.height
                if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    height = ScreenUtils.getScreenHeight() -
                            StatusBarUtils.getStatusBarHeight(this@RsDialog.context)
                }
                // With no decor padding, the window size set below is exactly the layout's size.
                window?.decorView?.setPadding(0, 0, 0, 0)
                window?.setGravity(getGravity())
                window?.setLayout(vg.layoutParams.width, height)
                window?.attributes?.dimAmount = getDimAmount()
                setCanceledOnTouchOutside(isCanceledOnTouchOutside())
                // A value from setDialogCancelable wins over isCancelable().
                setCancelable(dialogCancelable ?: isCancelable())
                // Dialog.cancel also dismisses, so the dismiss listener runs after this one, and
                // onCancelled comes before onDestroyed.
                setOnCancelListener {
                    // 点击空白或返回键取消
                    showing = false
                    viewCache.clear()
                    onCancelled()
                }
                setOnDismissListener {
                    // 调用dismiss关闭
                    showing = false
                    // This runs on every close, including cancel, so the queue advances whichever
                    // way the dialog closed.
                    DialogManager.instance.showNext(this@RsDialog)
                    viewCache.clear()
                    onDestroyed()
                }
                // Inside apply, this calls Dialog.show, not RsDialog.show.
                show()
                showing = true
                lifecycleRegistry.currentState = Lifecycle.State.STARTED
            }
        }
    }

    /**
     * Shows a dialog that DialogManager held back until the others were dismissed.
     */
    internal fun showInternal() {
        showDialog(false)
    }

    /**
     * The delay is stored, not reset, so every later showDialog also waits this long.
     */
    fun showDelayed(delay: Long) {
        this.delay = delay
        this.showDialog(false)
    }

    open fun onWindowReady(window: Window?) {}

    open fun getGravity() = Gravity.CENTER

    protected open fun getThemeStyle(): Int = R.style.RsDialogStyle

    protected open fun isCancelable() = true

    protected open fun isCanceledOnTouchOutside() = true

    protected open fun getDimAmount() = 0.8f

    protected abstract fun onContentViewCreated(contentView: View)

    abstract fun getLayoutId(): Int

    /**
     * The cache is keyed by view id and shared by all lookup methods below. It is cleared when the
     * dialog closes, so a rebuilt dialog finds its new views.
     */
    protected val viewCache by lazy {
        mutableMapOf<Int, View>()
    }

    /**
     * This throws when the id is not found or no content view exists, because null cannot be cast
     * to View.
     */
    fun findRequiredView(@IdRes id: Int) : View {
        var view = viewCache[id]
        if (view != null) {
            return view
        }
        view = contentView?.findViewById<View>(id) as View
        viewCache[id] = view
        return view
    }

    fun findViewOf(@IdRes id: Int) : View? {
        var view = viewCache[id]
        if (view != null) {
            return view
        }
        // A miss returns null without caching, so later calls search again.
        view = contentView?.findViewById<View>(id) ?: return null
        viewCache[id] = view
        return view
    }

    /**
     * The cast to T is unchecked, so a wrong T fails with ClassCastException at the caller.
     */
    fun <T : View> findView(@IdRes id: Int) : T {
        var view = viewCache[id]
        if (view != null) {
            return view as T
        }
        view = contentView?.findViewById<View>(id) as View
        viewCache[id] = view
        return view as T
    }

    fun <T : View> findViewOrNull(@IdRes id: Int) : T? {
        var view = viewCache[id]
        if (view != null) {
            return view as T
        }
        view = contentView?.findViewById<View>(id) ?: return null
        viewCache[id] = view
        return view as T
    }

    /**
     * These aliases delegate to findView or findViewOrNull and share the same cache.
     */
    fun <T : View> findViewById(@IdRes id: Int): T = findView(id)

    fun <T : View> findRequiredViewAs(@IdRes id: Int): T = findView(id)

    fun <T : View> findRequiredViewOf(@IdRes id: Int): T = findView(id)

    fun <T : View> requireView(@IdRes id: Int): T = findView(id)

    fun <T : View> findViewByIdOrNull(@IdRes id: Int): T? = findViewOrNull(id)

    fun findCachedViewById(@IdRes id: Int): View = findRequiredView(id)

    fun hasContentView() = contentView != null

    private val lifecycleRegistry by lazy {
        LifecycleRegistry(this)
    }

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    /**
     * An override must call super to keep the DESTROYED state and the dismiss callback.
     */
    protected open fun onDestroyed() {
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        onDismissCallback?.invoke()
    }

    protected open fun onCancelled() {}

    fun isShowing2() = showing

    fun isDialogShowing() = showing

    fun dismissDialog() = dismiss2()

    // Set by setDialogCancelable; null leaves it to isCancelable().
    private var dialogCancelable: Boolean? = null

    /**
     * If the dialog is not showing, the value applies on the next showDialog.
     */
    open fun setDialogCancelable(cancelable: Boolean): RsDialog {
        dialogCancelable = cancelable
        if (showing) {
            dialog.setCancelable(cancelable)
        }
        return this
    }

    /**
     * Cancels as the back key does, so the cancel listener runs.
     */
    fun cancel2() {
        if (showing) {
            dialog.cancel()
        }
    }

    fun isShowing() = showing

    /**
     * This callback is invoked from onDestroyed, after every dismissal.
     */
    private var onDismissCallback: (() -> Unit)? = null
    fun onDismissCallbackSet(callback: (() -> Unit)?) {
        onDismissCallback = callback
    }

    /**
     * 关闭弹窗
     */
    open fun dismiss() {
        dismiss2()
    }

    /**
     * The dismissal is posted, and any exception is swallowed, including when dialog was never
     * created.
     */
    open fun dismiss2() {
        postWrapped {
            try {
                dialog.dismiss()
                showing = false
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 请求关闭弹窗，之后不再展示
     */
    internal fun requestDismiss() {
        dismissRequested = true
        if (showing) {
            dialog.dismiss()
            showing = false
        }
    }
}
