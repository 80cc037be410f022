/*
 * A toast-style dialog that shows text and an optional icon, with no dimming, and closes itself
 * after a delay. toast() shows the dialog and starts a one-shot java.util.Timer. The timer task
 * hands dismiss2 to postWrapped rather than calling it directly on the timer's own thread. The
 * icon is bound only when setIcon has given a value other than -1.
 */
package com.lansaren.android.widget

import android.content.Context
import android.text.format.DateUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.lansaren.android.base.R
import com.lansaren.android.postWrapped
import java.util.Timer
import java.util.TimerTask

class CommonToastDialog(context: Context) : RsDialog(context) {

  private var text: String = ""
  /**
   * -1 means no icon was set, and onContentViewCreated then leaves iv_toast as the layout defines
   * it.
   */
  private var iconRes: Int = -1

  override fun getDimAmount(): Float = 0f

  override fun isCancelable(): Boolean = backCancelable
  private var backCancelable: Boolean = true

  override fun isCanceledOnTouchOutside(): Boolean = outsideCancelable
  private var outsideCancelable: Boolean = true

  fun setIcon(iconRes: Int): CommonToastDialog {
    this.iconRes = iconRes
    return this
  }

  fun setText(text: String): CommonToastDialog {
    this.text = text
    return this
  }

  /**
   * The default delay is 2 × 1000 ms = 2000 ms. Each call creates its own Timer. The task cancels
   * both itself and that timer after its single run.
   */
  fun toast(delay: Long = 2 * DateUtils.SECOND_IN_MILLIS) {
    show2()
    val timer = Timer()
    timer.schedule(
        object : TimerTask() {
          override fun run() {
            postWrapped { dismiss2() }
            cancel()
            timer.cancel()
          }
        },
        delay)
  }

  override fun getLayoutId(): Int = R.layout.layout_dialog_toast

  override fun onContentViewCreated(view: View) {
    // Only makes the icon visible when a resource was set, so with the default -1 the layout's own
    // visibility for iv_toast stays.
    if (iconRes != -1) {
      (findRequiredView(R.id.iv_toast) as ImageView).visibility = View.VISIBLE
      (findRequiredView(R.id.iv_toast) as ImageView).setImageResource(iconRes)
    }
    (findRequiredView(R.id.tv_toast) as TextView).apply {
      // Inside apply, a bare text would mean the TextView's own property, so the qualified this
      // picks the dialog's string field.
      text = this@CommonToastDialog.text
    }
  }

  override fun onWindowReady(window: Window?) {
    super.onWindowReady(window)
    // Assigns the flag instead of OR-ing it in, so it replaces any systemUiVisibility flags
    // already on the decor view.
    window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
  }
}
