/*
 * A notice dialog with a title, a message, one action button, and optional extras: a progress
 * spinner, a close icon and a "know more" link. Its chained setters only store values in fields.
 * bindViews copies those fields into the layout when the content view is created, and refresh runs
 * it again so that values set later also appear. The window's theme and gravity depend on
 * ScreenUtils.isPortrait. A cancel by back key or outside touch reaches closeCallback, which is
 * the same callback the close icon calls.
 */
package com.lansaren.android.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.lansaren.android.base.R
import com.lansaren.android.setViewGone
import com.lansaren.android.showView
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ScreenUtils

class CommonNoticeDialog1(context: Context) : RsDialog(context) {

  private var title: String = ""
  private var content: String = ""
  private var buttonText: String = ""
  /**
   * Controls whether pb_connecting is shown. Only setButtonWithProgress writes it.
   */
  private var showProgress = false
  private var confirmCallback: (() -> Unit)? = null
  private var closeCallback: (() -> Unit)? = null
  /**
   * When true, the confirm click calls dismiss2 after confirmCallback. When false, the dialog
   * stays open after the click.
   */
  private var dismissOnConfirm = true
  private var showCloseIcon = false
  private var showKnowMore = false
  private var knowMoreCallback: (() -> Unit)? = null
  private var dimAmount = 0.8f

  /**
   * Portrait uses the bottom-in style. Landscape falls back to the base theme.
   */
  override fun getThemeStyle(): Int {
    return if (ScreenUtils.isPortrait()) {
      R.style.BottomInDialogStyle
    } else {
      super.getThemeStyle()
    }
  }

  override fun getDimAmount(): Float = dimAmount

  /**
   * Portrait anchors the window to the bottom edge and landscape to the right edge, matching the
   * theme choice above.
   */
  override fun getGravity(): Int {
    return if (ScreenUtils.isPortrait()) {
      Gravity.BOTTOM
    } else {
      Gravity.RIGHT
    }
  }

  override fun getLayoutId(): Int = R.layout.layout_dialog_notice_1

  override fun isCancelable(): Boolean = true

  override fun isCanceledOnTouchOutside(): Boolean = true

  /**
   * Back key and outside touch are both enabled above, so either one reaches closeCallback here
   * without going through onCloseClick.
   */
  override fun onCancelled() {
    closeCallback?.invoke()
  }

  override fun onContentViewCreated(view: View) {
    bindViews()
  }

  /**
   * Adds the fullscreen flag after the base setup has run. If the window is null, nothing is set.
   */
  override fun onWindowReady(window: Window?) {
    super.onWindowReady(window)
    window?.setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
  }

  /**
   * Same as setButtonWithProgress with the spinner turned off.
   */
  fun setButton(name: String, onClicked: () -> Unit): CommonNoticeDialog1 {
    setButtonWithProgress(name, false, onClicked)
    return this
  }

  fun setButtonWithProgress(
      name: String,
      showProgress: Boolean,
      onClicked: () -> Unit,
  ): CommonNoticeDialog1 {
    this.buttonText = name
    this.showProgress = showProgress
    this.confirmCallback = onClicked
    return this
  }

  fun setContent(content: String): CommonNoticeDialog1 {
    this.content = content
    return this
  }

  fun getTitle(): String = title

  /**
   * Reads every field again on each call, so repeated calls reflect the latest setter values and
   * replace the earlier click listeners.
   */
  fun bindViews() {
    findRequiredViewAs<TextView>(R.id.btn_ok).apply {
      text = buttonText
    }
    // The confirm listener goes on the cl_connect container rather than on btn_ok, so a tap
    // anywhere in that container confirms.
    findRequiredViewAs<ViewGroup>(R.id.cl_connect).run {
      setOnClickListener(object : SafeClickListener() {
        override fun onSafeClick(v: View) {
          confirmCallback?.invoke()
          if (dismissOnConfirm) {
            dismiss2()
          }
        }
      })
    }
    findRequiredViewAs<TextView>(R.id.txt_title).apply {
      text = title
    }
    findRequiredViewAs<TextView>(R.id.txt_msg).apply {
      text = content
    }
    findRequiredViewAs<ImageView>(R.id.iv_close).apply {
      setOnClickListener { onCloseClick(it) }
      // INVISIBLE rather than gone, so the hidden icon still takes up its space in the layout.
      visibility = if (showCloseIcon) View.VISIBLE else View.INVISIBLE
    }
    findRequiredViewAs<ProgressBar>(R.id.pb_connecting).apply {
      if (showProgress) showView(this) else setViewGone(this)
    }
    // A null knowMoreCallback still shows the link, but tapping it does nothing.
    if (showKnowMore) {
      val tvKnowMore = findRequiredViewAs<TextView>(R.id.tv_know_more)
      showView(tvKnowMore)
      tvKnowMore.setOnClickListener(object : SafeClickListener() {
        override fun onSafeClick(v: View) {
          knowMoreCallback?.invoke()
        }
      })
    } else {
      setViewGone(findRequiredViewAs<View>(R.id.tv_know_more))
    }
  }

  /**
   * Any exception thrown while binding is caught and ignored. Invalidate runs only if bindViews
   * finished.
   */
  fun refresh() {
    try {
      bindViews()
      contentView?.invalidate()
    } catch (e: Exception) {
    }
  }

  /**
   * Calls closeCallback first and then dismisses, so the callback runs while the dialog is still
   * showing.
   */
  private fun onCloseClick(view: View) {
    closeCallback?.invoke()
    dismiss2()
  }

  fun setShowCloseIcon(show: Boolean): CommonNoticeDialog1 {
    this.showCloseIcon = show
    return this
  }

  fun setDismissOnConfirm(dismissOnConfirm: Boolean): CommonNoticeDialog1 {
    this.dismissOnConfirm = dismissOnConfirm
    return this
  }

  fun setCloseCallback(block: () -> Unit): CommonNoticeDialog1 {
    this.closeCallback = block
    return this
  }

  /**
   * The callback defaults to null, so setKnowMore(true) alone shows a link that does nothing when
   * tapped.
   */
  fun setKnowMore(show: Boolean, callback: (() -> Unit)? = null): CommonNoticeDialog1 {
    this.showKnowMore = show
    this.knowMoreCallback = callback
    return this
  }

  fun setTitle(title: String): CommonNoticeDialog1 {
    this.title = title
    return this
  }
}
