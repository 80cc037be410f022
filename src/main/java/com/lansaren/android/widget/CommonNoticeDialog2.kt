/*
 * A notice dialog with an ok button, an optional second button, an optional "know more" link and a
 * close icon, drawn with no background dimming. All views are bound once in onContentViewCreated
 * from the private fields. The ok and other buttons each run their callback and then dismiss2. The
 * close icon only dismisses, and the link never dismisses. Placement follows
 * ScreenUtils.isPortrait: bottom in portrait, right edge in landscape.
 */
package com.lansaren.android.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.lansaren.android.base.R
import com.lansaren.android.setViewGone
import com.lansaren.android.showView
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ScreenUtils

class CommonNoticeDialog2 protected constructor(context: Context) : RsDialog(context) {

  private var title: String = ""
  private var content: String = ""
  private var okText: String = ""
  private var okCallback: (() -> Unit)? = null
  private var otherText: String = ""
  private var otherCallback: (() -> Unit)? = null

  private var showKnowMore = false
  private var knowMoreCallback: (() -> Unit)? = null
  private var showCloseIcon = false
  private var showOther = false
  /**
   * Zero means the content behind the dialog is not dimmed.
   */
  private var dimAmount = 0f

  override fun getThemeStyle(): Int {
    return if (ScreenUtils.isPortrait()) {
      R.style.BottomInDialogStyle
    } else {
      super.getThemeStyle()
    }
  }

  override fun getDimAmount(): Float = dimAmount

  override fun getGravity(): Int {
    return if (ScreenUtils.isPortrait()) {
      Gravity.BOTTOM
    } else {
      Gravity.RIGHT
    }
  }

  override fun getLayoutId(): Int = R.layout.layout_dialog_notice_2

  /**
   * The back key cannot cancel this dialog, but a touch outside it can, because of the override
   * below.
   */
  override fun isCancelable(): Boolean = false

  override fun isCanceledOnTouchOutside(): Boolean = true

  /**
   * This is the only place the fields are read. Nothing here binds again, so the views keep the
   * values the fields held at creation.
   */
  override fun onContentViewCreated(view: View) {
    findRequiredViewAs<TextView>(R.id.btn_ok).apply {
      text = okText
      setOnClickListener(object : SafeClickListener() {
        override fun onSafeClick(v: View) {
          okCallback?.invoke()
          this@CommonNoticeDialog2.dismiss2()
        }
      })
    }
    findRequiredViewAs<TextView>(R.id.btn_other).apply {
      text = otherText
      // When showOther is false, the button is hidden and never gets a listener, so otherCallback
      // cannot run.
      if (showOther) {
        showView(this@apply)
        setOnClickListener(object : SafeClickListener() {
          override fun onSafeClick(v: View) {
            otherCallback?.invoke()
            this@CommonNoticeDialog2.dismiss2()
          }
        })
      } else {
        setViewGone(this@apply)
      }
    }
    // The link runs knowMoreCallback but leaves the dialog open, unlike the two buttons.
    findRequiredViewAs<TextView>(R.id.tv_know_more).let {
      if (showKnowMore) {
        showView(it)
        it.setOnClickListener(object : SafeClickListener() {
          override fun onSafeClick(v: View) {
            knowMoreCallback?.invoke()
          }
        })
      } else {
        setViewGone(it)
      }
    }
    findRequiredViewAs<TextView>(R.id.txt_title).apply {
      text = title
    }
    findRequiredViewAs<TextView>(R.id.txt_msg).apply {
      text = content
    }
    // Dismisses without calling any callback.
    findRequiredViewAs<ImageView>(R.id.iv_close).apply {
      setOnClickListener(object : SafeClickListener() {
        override fun onSafeClick(v: View) {
          this@CommonNoticeDialog2.dismiss2()
        }
      })
      visibility = if (showCloseIcon) View.VISIBLE else View.INVISIBLE
    }
  }

  override fun onWindowReady(window: Window?) {
    super.onWindowReady(window)
    window?.setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
  }
}
