/*
 * A confirm dialog built from a plain Android Dialog and an inflated layout. build() must be
 * called first, because it creates contentView and the Dialog. The setters find their views in
 * contentView through safe calls, so calling them before build changes nothing. show() displays
 * the dialog and then sizes its window: full width at the bottom in portrait, wrap content in the
 * centre in landscape. Each button hides itself when its text is empty, and a click runs the
 * listener and then dismisses.
 */
package com.lansaren.android.widget

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.lansaren.android.base.R
import com.lansaren.android.utils.DisplayUtil
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ScreenUtils

/**
 * With a null context, build creates no Dialog, so setCancelable and the dismiss calls have no
 * effect.
 */
class ConfirmDialog (private val context: Context?) {
  private var contentView: View? = null
  private var dialog: Dialog? = null
  
  fun build(): ConfirmDialog {
    contentView = LayoutInflater.from(this.context).inflate(R.layout.layout_dialog_confirm, null)
    if (this.context != null) {
      setDialog(Dialog(this.context, R.style.AlertDialogStyle))
    }
    contentView?.let {
      getDialog()?.setContentView(it)
    }
    contentView?.findViewById<CardView>(R.id.lLayout_bg)?.let {
        // Portrait makes the card fill the width, landscape wraps it to its content. The height
        // always wraps.
        val params = FrameLayout.LayoutParams(
            if (ScreenUtils.isPortrait()) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        it.layoutParams = params
    }

    if (!ScreenUtils.isPortrait()) {
        contentView?.findViewById<TextView>(R.id.txt_msg)?.apply {
            // In landscape the message width is the screen height minus 32 dp. For example, a
            // height of 1080 px at density 3 gives 1080 − 96 = 984 px.
            width = ScreenUtils.getScreenHeight() - DisplayUtil.dp2px(context, 32f).toInt()
        }
    }
    contentView?.findViewById<ImageView>(R.id.iv_close)?.run {
        setOnClickListener{
            onCloseClick(it)
        }
    }
    return this;
  }
  
  fun getDialog(): Dialog? {
    return this.dialog
  }
  
  /**
   * Acts on the Dialog made by build, so it must come after build.
   */
  fun setCancelable(cancelable: Boolean): ConfirmDialog {
    getDialog()?.setCancelable(cancelable)
    return this
  }
  
  fun setDialog(dialog: Dialog?) {
    this.dialog = dialog
  }
  
  fun setLeftButton(text: String, listener: View.OnClickListener?): ConfirmDialog {
    setUpBtn(contentView?.findViewById(R.id.btn_left), text, listener)
    return this
  }
  
  fun setMessage(msg: CharSequence): ConfirmDialog {
    setMessageWithGravity(msg, Gravity.LEFT)
    return this
  }
  
  fun setMessageWithGravity(msg: CharSequence, gravity: Int): ConfirmDialog {
    // An empty message sets the height to 0, but the view is still made visible below.
    if (msg.isEmpty()) {
      contentView?.findViewById<TextView>(R.id.txt_msg)?.setHeight(0)
    }
    contentView?.findViewById<TextView>(R.id.txt_msg)?.text = msg
    contentView?.findViewById<TextView>(R.id.txt_msg)?.visibility = View.VISIBLE
    contentView?.findViewById<TextView>(R.id.txt_msg)?.gravity = gravity
    return this
  }
  
  fun setRightButton(text: String, listener: View.OnClickListener?): ConfirmDialog {
    setUpBtn(contentView?.findViewById(R.id.btn_right), text, listener)
    return this
  }
  
  fun setTitle(title: String): ConfirmDialog {
    contentView?.findViewById<TextView>(R.id.txt_title)?.text = title
    contentView?.findViewById<TextView>(R.id.txt_title)?.visibility = View.VISIBLE
    return this
  }

  /**
   * Empty text hides the button, but the listener is attached either way. A click runs the
   * listener, if there is one, and then always dismisses the dialog.
   */
  fun setUpBtn(
    view: TextView?,
    text: String,
    listener: View.OnClickListener?
  ) {
    view?.text = text
    view?.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
    view?.setOnClickListener(object : SafeClickListener() {
      override fun onSafeClick(v: View) {
        listener?.onClick(v)
        getDialog()?.dismiss()
      }
    })
  }

  /**
   * Needs a Dialog from build. Otherwise the !! on the window throws a NullPointerException.
   */
  fun show() {
    getDialog()?.show()
    val attributes = getDialog()?.window!!.attributes
    // The width is changed on the attributes copy and assigned back to the window, because that
    // assignment is what applies it.
    attributes.width =
        if (ScreenUtils.isPortrait()) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
    getDialog()?.window?.attributes = attributes
    getDialog()?.window?.setGravity(if (ScreenUtils.isPortrait()) Gravity.BOTTOM else Gravity.CENTER)
  }

  private fun onCloseClick(view: View) {
    getDialog()?.dismiss()
  }
}
