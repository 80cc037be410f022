/*
 * Builds a bottom dialog with a title, a message, up to two text buttons and an optional close
 * icon, and picks a dark or light layout from the constructor flag. Callers set the texts and
 * button callbacks through the chainable apply-based setters and the public showCloseButton field,
 * then show the dialog. onContentViewCreated copies those values into the views once. Each button
 * tap runs its callback, if one is set, and then calls dismiss2.
 */
package com.lansaren.dimensionplus.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R

class CommonBottomDialog constructor( context: Context, private val isDarkStyle: Boolean = false) : RsDialog(context) {
    /**
     * isDarkStyle is fixed at construction, so one instance always inflates the same layout.
     */
    override fun getLayoutId(): Int = if (isDarkStyle) R.layout.layout_dialog_bottom_common_dark else R.layout.layout_dialog_bottom_common

    private var title: String = ""

    private var desc: String = ""

    private var leftText: String = ""

    private var rightText: String = ""

    /**
     * Read only in onContentViewCreated, so changing it after the content view exists leaves the
     * close icon as it was.
     */
    var showCloseButton = true

    private var leftCallback: (() -> Unit)? = null

    private var rightCallback: (() -> Unit)? = null

    private var longClickCallback: (() -> Unit)? = null

    fun setTitle(title: String) = apply {
        this.title = title
    }

    fun setDesc(desc: String) = apply {
        this.desc = desc
    }

    /**
     * The text and callback are set together. An empty text still hides the button in
     * onContentViewCreated, even if a block was given.
     */
    fun setLeftButton(text: String, block: () -> Unit) = apply {
        leftText = text
        leftCallback = block
    }

    fun setRightButton(text: String,block: () -> Unit) = apply {
        rightText = text
        rightCallback = block
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onContentViewCreated(view: View) {
        // The safe call lets a layout without iv_close pass; the icon is then simply absent.
        view.findViewById<ImageView>(R.id.iv_close)?.let {
            it.setVisibility(
                if (showCloseButton) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            )
            it.setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    dismiss2()
                }
            })
        }

        view.findViewById<TextView>(R.id.btn_right).run {
            // Example: after setRightButton("OK", block) the button shows OK and is VISIBLE. If
            // rightText was never set, it keeps its empty default and the button is GONE.
            if (rightText.isNullOrEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
            }
            text = rightText
            setOnClickListener(object :SafeClickListener(){
                override fun onSafeClick(v: View) {
                    rightCallback?.invoke()
                    dismiss2()
                }

            })
            setOnLongClickListener {
                longClickCallback?.invoke()
                true
            }
        }

        view.findViewById<TextView>(R.id.btn_left).run {
            if (leftText.isNullOrEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
            }
            text = leftText
            // The callback field is read at click time, so a setLeftButton call made after the
            // view is built swaps the action but not the label.
            setOnClickListener(object :SafeClickListener(){
                override fun onSafeClick(v: View) {
                    leftCallback?.invoke()
                    dismiss2()
                }

            })
        }

        // Title and message are assigned even when they were never set, so the view shows blank
        // text rather than any text from the layout.
        view.findViewById<TextView>(R.id.txt_title).run {
            text = title
        }

        view.findViewById<TextView>(R.id.txt_msg).run {
            text = desc
        }

    }

    override fun getThemeStyle(): Int {
        return R.style.BottomInDialogStyle
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

}
