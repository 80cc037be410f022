/*
 * Shows a notice dialog anchored to the bottom in portrait and to the right otherwise, with a
 * title, a message, an OK button, an optional close icon and two optional links. The setters and
 * the with* adapters only store values, and onContentViewCreated binds them to the views. The OK
 * button and the close icon run their callback and then dismiss the dialog. Each link instead
 * receives the dialog itself and leaves it open, so its callback decides whether to dismiss.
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

class CommonNoticeDialog(context: Context) : RsDialog(context) {

    private var title: String = ""
    private var content: String = ""
    private var okText: String = ""
    private var okCallback: (() -> Unit)? = null


    /**
     * Default false keeps the close icon INVISIBLE, which hides it but still reserves its space,
     * unlike the GONE used for the links.
     */
    private var closeVisible = false
    private var closeCallback: (() -> Unit)? = null

    /**
     * An empty text leaves the link's label as the layout defines it, because onContentViewCreated
     * only overwrites it when the text is non-empty.
     */
    private var bottomText = ""
    private var bottomVisible = false

    private var knowMoreVisible = false
    /**
     * The callback receives the dialog so that it can dismiss it, since clicking the link does not
     * close the dialog.
     */
    private var knowMoreCallback: ((CommonNoticeDialog) -> Unit)? = null

    private var bottomCallback: ((CommonNoticeDialog) -> Unit)? = null

    /**
     * These interfaces are used only through withConfirm and withCancel, which always pass null as
     * the view.
     */
    interface ConfirmCallback {
        fun onConfirm(v: View?)
    }

    interface CancelCallback {
        fun onCancel(v: View?)
    }

    /**
     * withTitle and withContent delegate to setTitle and setContent and return the same instance,
     * so both naming styles can be mixed in one chain.
     */
    fun withTitle(title: String): CommonNoticeDialog = setTitle(title)

    fun withContent(content: String): CommonNoticeDialog = setContent(content)

    /**
     * The OK button: runs the callback, then dismisses.
     */
    fun withConfirm(name: String, callback: ConfirmCallback? = null): CommonNoticeDialog =
        setOkButton(name) { callback?.onConfirm(null) }

    /**
     * The bottom link: shown when visible, runs the callback and leaves the dialog open.
     */
    fun withCancel(visible: Boolean, text: String, callback: CancelCallback?): CommonNoticeDialog =
        setBottomText(visible, text) { callback?.onCancel(null) }

    fun setTitle(title: String): CommonNoticeDialog {
        this.title = title
        return this
    }

    fun setContent(content: String): CommonNoticeDialog {
        this.content = content
        return this
    }

    fun setOkButton(name: String, callback: (() -> Unit)? = null): CommonNoticeDialog {
        okText = name
        okCallback = callback
        return this
    }

    fun setCloseButton(visible: Boolean, callback: (() -> Unit)?): CommonNoticeDialog {
        closeVisible = visible
        closeCallback = callback
        return this
    }

    fun setBottomText(
        bottomVisible: Boolean,
        text: String,
        callback: ((CommonNoticeDialog) -> Unit)?
    ): CommonNoticeDialog {
        this.bottomVisible = bottomVisible
        bottomText = text
        bottomCallback = callback
        return this
    }

    /**
     * Enables the "know more" link and sets its callback, which is handed this dialog when the
     * link is clicked.
     */
    fun setKnowMore(
        knowMoreVisible : Boolean,
        callback: ((CommonNoticeDialog) -> Unit)?
    ): CommonNoticeDialog {
        this.knowMoreVisible = knowMoreVisible
        knowMoreCallback = callback
        return this
    }


    private fun onCloseClicked(view: View) {
        closeCallback?.invoke()
        dismiss2()
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_dialog_notice
    }

    override fun getGravity(): Int {
        // Orientation is checked each time getGravity is called, so the result follows the screen
        // state at that call.
        if (ScreenUtils.isPortrait()) {
            return Gravity.BOTTOM
        } else {
            return Gravity.RIGHT
        }
    }

    override fun onContentViewCreated(view: View) {

        val btn_ok = findViewById<TextView>(R.id.btn_ok)
        btn_ok.text = okText
        btn_ok.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                okCallback?.invoke()
                dismiss2()
            }
        })

        val txt_title = findViewById<TextView>(R.id.txt_title)
        txt_title.text = title
        val txt_msg = findViewById<TextView>(R.id.txt_msg)
        txt_msg.text = content

        val iv_close = findViewById<ImageView>(R.id.iv_close)
        // The close listener is attached even when the icon is hidden, and a click runs
        // closeCallback before dismiss2.
        iv_close.visibility = if (closeVisible) View.VISIBLE else View.INVISIBLE
        iv_close.setOnClickListener {
            onCloseClicked(it)
        }
        if (knowMoreVisible) {
            val tv_know_more = findViewById<TextView>(R.id.tv_know_more)
            tv_know_more.showView()
            tv_know_more.setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    // No dismiss2 here, so the dialog stays open unless the callback closes it.
                    knowMoreCallback?.invoke(this@CommonNoticeDialog)
                }
            })
        } else {
            findViewById<TextView>(R.id.tv_know_more).setViewGone()
        }

        if (bottomVisible) {
            val tv_know_more = findViewById<TextView>(R.id.tv_know_more_bottom)
            tv_know_more.showView()
            // If the bottom link is visible but bottomText is empty, the link keeps its label from
            // the layout.
            if (bottomText.isNotEmpty()) {
                tv_know_more.text = bottomText
            }
            tv_know_more.setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    bottomCallback?.invoke(this@CommonNoticeDialog)
                }
            })
        } else {
            findViewById<TextView>(R.id.tv_know_more_bottom).setViewGone()
        }

    }

    override fun onWindowReady(window: Window?) {
        super.onWindowReady(window)
        // FLAG_FULLSCREEN is given as both the value and the mask, so the dialog window hides the
        // status bar.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    /**
     * This returns true while isCancelable returns false, and both values are passed to RsDialog.
     */
    override fun isCanceledOnTouchOutside(): Boolean {
        return true
    }

    override fun isCancelable(): Boolean {
        return false
    }

}
