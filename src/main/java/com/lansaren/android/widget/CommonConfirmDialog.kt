/*
 * Builds a confirm dialog with OK and cancel buttons, a title, a description and a close icon,
 * placed at the bottom in portrait and at the right otherwise. Chained setters store labels,
 * callbacks and flags in private fields, and onContentViewCreated reads them once to configure the
 * views from the chosen layout. onWindowReady makes the window fullscreen. OK, cancel and the
 * close icon each run a callback and then call dismiss2, except cancel when dismissOnCancel is
 * false. Touching outside never cancels, and back-key cancelling follows setCancelable, which
 * starts false.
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
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ScreenUtils

open class CommonConfirmDialog(context: Context) : RsDialog(context) {

    private var onOkClick: (() -> Unit)? = null
    private var onCancelClick: (() -> Unit)? = null
    private var onDismissListener: (() -> Unit)? = null

    private var title = ""
    private var content: String = ""
    // first: the close icon runs the cancel callback; otherwise it runs second
    private var closeAction: Pair<Boolean, (() -> Unit)?> = Pair(true, null)
    private var showCloseIcon: Boolean = true
    /**
     * When false, tapping cancel only runs onCancelClick and leaves the dialog open, but the close
     * icon still dismisses.
     */
    private var dismissOnCancel = true
    private var okText = ""
    private var cancelText: String = ""
    /**
     * Returned by isCancelable. Touch-outside cancelling stays off regardless, through
     * isCanceledOnTouchOutside.
     */
    private var cancelable = false
    private var layoutId: Int = R.layout.base_layout_dialog_common_confirm

    fun setCancel(name: String, onClick: (() -> Unit)? = null): CommonConfirmDialog {
        cancelText = name
        onCancelClick = onClick
        return this
    }


    fun setOk(name: String, onClick: (() -> Unit)? = null): CommonConfirmDialog {
        okText = name
        onOkClick = onClick
        return this
    }

    fun setCancelable(value: Boolean): CommonConfirmDialog {
        cancelable = value
        return this
    }

    fun setDismissOnCancel(value: Boolean): CommonConfirmDialog {
        dismissOnCancel = value
        return this
    }

    fun setShowCloseIcon(value: Boolean): CommonConfirmDialog {
        showCloseIcon = value
        return this
    }

    fun setContent(content: String): CommonConfirmDialog {
        this.content = content
        return this
    }

    fun setCloseAction(pair: Pair<Boolean, (() -> Unit)?>): CommonConfirmDialog {
        closeAction = pair
        return this
    }

    /**
     * 设置Dialog样式，查看{base_layout_dialog_common_confirm}
     */
    fun setLayoutId(id: Int): CommonConfirmDialog {
        // Any replacement layout must provide tv_ok, tv_cancel, tv_title, tv_desc and ic_close,
        // because onContentViewCreated looks up each of them by id.
        layoutId = id
        return this
    }

    fun setTitle(title: String): CommonConfirmDialog {
        this.title = title
        return this
    }

    override fun dismiss2() {
        super.dismiss2()
        onDismissListener?.invoke()
    }

    override fun isCanceledOnTouchOutside(): Boolean = false

    override fun isCancelable(): Boolean = cancelable

    override fun getGravity(): Int = if (ScreenUtils.isPortrait()) Gravity.BOTTOM else Gravity.RIGHT

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun onContentViewCreated(view: View) {
        findViewById<TextView>(R.id.tv_ok).let {
            // This uses isEmpty, not isBlank: setOk(" ") still shows a button with a space label,
            // while the default empty okText hides it. The listener is attached whether or not the
            // button is visible.
            if (okText.isEmpty()) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                it.text = okText
            }
            it.setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    onOkClick?.invoke()
                    dismiss2()
                }
            })
        }
        findViewById<TextView>(R.id.tv_cancel).let {
            if (cancelText.isEmpty()) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                it.text = cancelText
            }
            it.setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    onCancelClick?.invoke()
                    if (dismissOnCancel) dismiss2()
                }
            })
        }
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<TextView>(R.id.tv_desc).text = content
        // INVISIBLE keeps the icon's space in the layout instead of removing it as GONE would.
        findViewById<ImageView>(R.id.ic_close).visibility = if (showCloseIcon) View.VISIBLE else View.INVISIBLE

        // With the default Pair(true, null), the icon runs onCancelClick and always dismisses,
        // skipping the dismissOnCancel check. With Pair(false, action), it runs action instead,
        // and a null action just dismisses.
        if (closeAction.first) {
            findViewById<ImageView>(R.id.ic_close).setOnClickListener {
                onCancelClick?.invoke()
                dismiss2()
            }
        } else {
            findViewById<ImageView>(R.id.ic_close).setOnClickListener {
                closeAction.second?.invoke()
                dismiss2()
            }
        }
    }

    override fun onWindowReady(window: Window?) {
        super.onWindowReady(window)
        // FLAG_FULLSCREEN hides the status bar for this window. The layout flags let the decor
        // view lay out as if fullscreen and keep that layout stable when the system bars change.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window?.decorView?.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }
}
