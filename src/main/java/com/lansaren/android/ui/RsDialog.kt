/*
 * Builds and shows a platform Dialog from a subclass layout and acts as its lifecycle owner. show3
 * creates a new Dialog each time, wraps the inflated layout in a FrameLayout, lets the subclass
 * bind views, and then sizes the window from the layout's first child. Views looked up by id are
 * cached, and the cache is cleared when the dialog is canceled or dismissed. Lifecycle moves to
 * STARTED on show and to DESTROYED through destroy, which also fires the destroy listener and runs
 * once per showing.
 */
package com.lansaren.android.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * 自定义 dialog 框架
 */
abstract class RsDialog(val context: Context) : LifecycleOwner {
  lateinit var dialog: Dialog
  lateinit var contentView: View// 最外层的 View
  var showing = false
    private set
  private var onDestroyListener: (() -> Unit)? = null

  private val viewCache: MutableMap<Int, View> by lazy {
    mutableMapOf<Int, View>()
  }

  private val lifecycleRegistry: LifecycleRegistry by lazy {
    LifecycleRegistry(this)
  }

  /**
   * Gravity picks the window style, and any gravity other than bottom, right or center falls back
   * to the base style.
   */
  open fun getDialogStyle(): Int {
    return if (getGravity() == Gravity.BOTTOM) {
      R.style.RsUiBottomDialog
    } else if (getGravity() == Gravity.RIGHT) {
      R.style.RsUiRightDialog
    } else if (getGravity() == Gravity.CENTER) {
      R.style.RsUiCenterDialog
    } else {
      R.style.BaseDialogComponentStyle
    }
  }

  fun <T : View> findViewById2(@IdRes id: Int): T {
    return findView(id) as T
  }

  fun <T : View> findViewById(@IdRes id: Int): T = findViewById2(id)

  fun findCachedView(@IdRes id: Int): View = findView(id)

  /**
   * Each id is looked up in contentView once until the cache is cleared, so contentView must
   * already be set by show3.
   */
  fun findView(@IdRes id: Int): View {
    if (viewCache.containsKey(id)) {
      return viewCache[id]!!
    } else {
      val view = contentView.findViewById<View>(id)
      viewCache[id] = view
      return view
    }
  }

  /**
   * 每个 Dialog 展示的 主要内容
   */
  @LayoutRes
  abstract fun getLayoutResId(): Int

  open fun getDimAmount(): Float = 0.8f

  open fun isCanceledOnTouchOutside(): Boolean = true

  open fun isCancelable(): Boolean = true

  open fun getGravity(): Int = Gravity.CENTER

  // 销毁 回调
  fun setOnDestroyListener(listener: (() -> Unit)?) {
    onDestroyListener = listener
  }


  // 子类中 展开后的处理
  abstract fun onCreateContent(view: View)

  open fun dismiss() {
    dismiss3()
  }

  /**
   * Whether the underlying Dialog is showing; false before the first show.
   */
  val isShowing: Boolean
    get() = this::dialog.isInitialized && dialog.isShowing

  // 消失后销毁
  open fun dismiss3() {
    // An IllegalArgumentException from dismissing is caught and ignored, and showing is cleared
    // only when dismissal succeeds.
    try {
      if (showing) {
        dialog.dismiss()
        showing = false
      }
    } catch (e: IllegalArgumentException) {

    }
  }

  open fun show3() {
    if (showing) {
      return
    }
    if (context is Activity) {
      if (context.isFinishing || context.isDestroyed) {
        return
      }
    }
    // A new Dialog replaces any previous one on each show.
    dialog = Dialog(context, getDialogStyle())
    onWindowCreated(dialog.window)
    val rootLayout = FrameLayout(context)
    LayoutInflater.from(context).inflate(getLayoutResId(), rootLayout, true)
    contentView = rootLayout

    val childView = rootLayout.getChildAt(0)
    dialog.setContentView(contentView)
    onCreateContent(contentView)
    // Window size comes from the first child's layout params, so a child with match_parent width
    // and wrap_content height gives the window those same sizes.
    val height = childView.layoutParams.height
    dialog.window?.decorView?.setPadding(0, 0, 0, 0)
    dialog.window?.setGravity(getGravity())
      dialog.window?.setLayout(childView.layoutParams.width, height)
    dialog.window?.attributes?.dimAmount = getDimAmount()
    dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside())
    dialog.setCancelable(isCancelable())
    // Both listeners share this flag, so destroy runs once per showing even when cancel is
    // followed by dismiss.
    var destroyCalled = false
    dialog.setOnCancelListener {
      showing = false
      viewCache.clear()
      onDismissed()
      if (!destroyCalled) {
        destroyCalled = true
        destroy()
      }
    }
    dialog.setOnDismissListener {
      viewCache.clear()
      if (!destroyCalled) {
        destroyCalled = true
        destroy()
      }
    }
    dialog.show()
    showing = true
    lifecycleRegistry.markState(Lifecycle.State.STARTED)

  }


  open fun onDismissed() {

  }

  // 需要在 window 创建时调整 window 属性
  protected open fun onWindowCreated(window: Window?) {

  }

  open fun destroy() {
    lifecycleRegistry.markState(Lifecycle.State.DESTROYED)

    onDestroyListener?.invoke()
  }

  override fun getLifecycle(): Lifecycle {
    return lifecycleRegistry
  }
}
