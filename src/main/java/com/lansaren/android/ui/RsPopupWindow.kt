/*
 * Builds a PopupWindow from a subclass layout, caches views by id and acts as its lifecycle owner.
 * show inflates a fresh layout, works out the popup size and creates the window without displaying
 * it. showAsDropDown calls show and then displays the window under an anchor. On dismissal, the
 * window's listener clears the cache, notifies onDismissListener and marks the lifecycle DESTROYED
 * through onDestroy.
 */
package com.lansaren.android.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.lansaren.android.ui.utils.Utils

/**
 * 抽象，来自己控制窗口行为
 */
abstract class RsPopupWindow(@get:JvmName("contextValue") protected val context: Context) : LifecycleOwner{
  private lateinit var popupWindow : PopupWindow
  lateinit var contentView : ViewGroup

  // 生命周期
  private val lifecycleRegistry: LifecycleRegistry by lazy {
    LifecycleRegistry(this)
  }
  // cache
  private val viewCache : MutableMap<Int ,View> by lazy {
    mutableMapOf<Int, View>()
  }

  var onDismissListener: (()->Unit)? = null

  // 需要外层布局
  @LayoutRes
  abstract fun getLayoutResId(): Int

  // 当需要手动 放大的时候 设置这个
  open fun getWidth() = ViewGroup.LayoutParams.MATCH_PARENT

  open fun getHeight() = ViewGroup.LayoutParams.MATCH_PARENT

  // 得到 外部的View , 在这个方法之前填充好数据
  open protected fun onContentViewCreated(contentView: ViewGroup) {

  }

  // 监听创建完成的布局
  abstract fun onViewCreated(view: View)

  // 点外部消失 默认是
  open fun isOutsideTouchable() = true

  /**
   * Only a window that is showing gets dismissed, and its dismiss listener then runs the destroy
   * path.
   */
  open fun dismiss() {
    if (showing) {
      popupWindow.dismiss()
    }
    showing = false
  }

  // 子类可以被覆盖的
  open protected fun onDestroy() {
    lifecycleRegistry.markState(Lifecycle.State.DESTROYED)
  }

  var showing = false
  var created = false
  // 类型强转
  fun <T : View> findViewById(@IdRes id: Int): T = findViewById3(id)

  fun <T : View> findViewById3(@IdRes id: Int): T {
    return findCachedView(id) as T
  }
  // 启动popup 窗口
  fun show() : Pair<Int, Int> {
    viewCache.clear()
    val mInflater = LayoutInflater.from(context)
    contentView = mInflater.inflate(getLayoutResId(), null) as ViewGroup
    onContentViewCreated(contentView)
    val containerView = contentView.getChildAt(0)
    contentView.measure(0, 0)
    // A positive getHeight wins. Otherwise, a match_parent first child becomes the screen height
    // minus the status bar, and any other value is used as it is, including wrap_content. For
    // example, a screen of 2000 with a status bar of 80 gives 1920.
    val popupHeight = getHeight().let {
      if (it > 0) {
        it
      } else {
        if (containerView.layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
          Utils.getScreenHeight(context) - Utils.getStatusBarHeight(context)
        } else {
          containerView.layoutParams.height
        }
      }
    }

    // Width uses getWidth when it is positive, else the first child's width param; the default
    // match_parent is not positive, so the child decides.
    val popupWidth = getWidth().let {
      if (it > 0) {
        it
      } else {
        containerView.layoutParams.width
      }
    }
    popupWindow  = PopupWindow(contentView, popupWidth, popupHeight)
    popupWindow.isOutsideTouchable = isOutsideTouchable()
    // 设置成可获取焦点，这样点击返回键的时候就不会将整个Activity关闭了,而是将PopWindow关闭.
    popupWindow.isFocusable = true
    // 监听消失事件
    popupWindow.setOnDismissListener {
      showing = false
      onDismissListener?.invoke()
      viewCache.clear()
      onDestroy()
    }
    // showing turns true before the window is displayed, so calling show directly makes a later
    // showAsDropDown return early.
    showing = true
    lifecycleRegistry.markState(Lifecycle.State.STARTED)
    created = true
    onViewCreated(contentView)
    return Pair(popupWidth, popupHeight)
  }

  open fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
    if(showing) {
      return
    }
    show()
    popupWindow.showAsDropDown(anchor, xoff, yoff)
    showing = true
  }

  /**
   * Each id is searched in contentView once until the cache is cleared, which happens on show and
   * on dismissal.
   */
  fun findCachedView(@IdRes id: Int): View {
    return if (viewCache.containsKey(id)) {
      viewCache[id]!!
    } else {
      val findViewById = contentView.findViewById<View>(id)
      viewCache[id] = findViewById
      findViewById
    }
  }

  override fun getLifecycle(): Lifecycle {
    return lifecycleRegistry
  }

  public fun getContext(): Context {
    return context
  }


}
