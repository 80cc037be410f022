/*
 * Shows a bottom-anchored dialog for editing a floor name, prefilled with floorName and cursor at
 * the end. A name passes the check when it is empty or made only of ASCII letters and digits.
 * Typing valid text clears the error styling, and empty text disables confirm. Confirm shows the
 * error for invalid text and keeps the dialog open; otherwise it reports a non-empty name through
 * the callback and dismisses. As a SoftKeyboardStateWatcher listener, the dialog animates the
 * content's bottom margin to stay above the keyboard, and destroy removes that registration.
 */
package com.lansaren.android.capture.base.view

import android.animation.ValueAnimator
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.lansaren.android.capture.base.R
import com.lansaren.android.dpToPxInt
import com.lansaren.android.setViewGone
import com.lansaren.android.showView
import com.lansaren.android.ui.RsDialogComponent
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.SoftKeyboardStateWatcher
import com.lansaren.android.utils.ToastUtil
import java.util.regex.Pattern

/**
 * 楼层重命名对话框
 */
open class FloorRenameDialog(context: Context, val floorName: String) :
    RsDialogComponent(context), SoftKeyboardStateWatcher.SoftKeyboardStateListener {

    /**
     * Receives the confirmed, validated, non-empty name.
     */
    private var callback: ((String) -> Unit)? = null

    /**
     * Looked up on each access rather than cached.
     */
    private val contentContainer: ViewGroup get() = findViewById2(R.id.content_layout)

    fun setCallback(callback: (String) -> Unit): FloorRenameDialog {
        this.callback = callback
        return this
    }

    override fun getContentLayoutRes(): Int {
        return R.layout.cbaase_layout_dialog_floor_rename
    }

    override fun getBackgroundColorRes(): Int {
        return R.color.Gray_9
    }

    private var watcher: SoftKeyboardStateWatcher? = null
    override fun onContentViewCreated(view: View) {
        findView(R.id.tv_cancel).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dismiss3()
            }
        })
        findView(R.id.tv_confirm).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Invalid text gets a red-stroked background and the error label, and the dialog
                // stays open. Valid text either shows a toast when empty or goes to the callback,
                // and both of those paths dismiss.
                findViewById<EditText>(R.id.et_name).text.toString().let {
                    if (!checkNameValid(it)) {
                        findView(R.id.view_bg_et).background =
                            context.getDrawable(R.drawable.rs_bg_red7_radius8_stroke)
                        findView(R.id.tv_error).showView()
                    } else {
                        if (it.isEmpty()) {
                            ToastUtil.showShortMessage("输入内容不能为空")
                        } else {
                            callback?.invoke(it)
                        }
                        dismiss3()
                    }
                }
            }
        })
        // Reports keyboard show and hide on contentView back to onKeyboardShown and
        // onKeyboardHidden.
        watcher = SoftKeyboardStateWatcher(contentView, context)
        watcher?.addListener(this)
        findViewById<EditText>(R.id.et_name).apply {
            // The text is set before the watcher below is added, so the prefilled name does not
            // trigger afterTextChanged. Confirm and the delete icon keep the layout's initial
            // state until the first edit.
            setText(floorName)
            setSelection(floorName.length)
        }
        findView(R.id.et_name).requestFocus()
        findViewById<TextView>(R.id.et_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Error styling is only cleared here, never shown; invalid typing is flagged only when
            // confirm is pressed. Empty text disables confirm at 0.3 alpha and hides the delete
            // icon.
            override fun afterTextChanged(p0: Editable?) {
                val text = p0?.toString() ?: ""
                if (checkNameValid(text)) {
                    findView(R.id.view_bg_et).background =
                        context.getDrawable(R.drawable.rs_bg_gray8_radius8)
                    findView(R.id.tv_error).setViewGone()
                }
                if (text.isEmpty()) {
                    findView(R.id.tv_confirm).apply {
                        isEnabled = false;alpha = 0.3f
                    }
                    findView(R.id.iv_delete).setViewGone()
                } else {
                    findView(R.id.tv_confirm).apply {
                        isEnabled = true;alpha = 1f
                    }
                    findView(R.id.iv_delete).showView()
                }
            }
        })
        findView(R.id.iv_delete).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Clearing the text goes through afterTextChanged, which disables confirm and
                // hides this icon.
                findViewById<EditText>(R.id.et_name).setText("")
            }
        })
    }

    /**
     * For example, "F2" passes, "a b" fails because of the space, and "" passes. The pattern is
     * compiled on each call.
     */
    private fun checkNameValid(text: String): Boolean {
        //空内容视为合法
        return if (text.isEmpty()) {
            true
        } else {
            val pattern = Pattern.compile("[0-9a-zA-Z]+")
            pattern.matcher(text).matches()
        }
    }

    override fun onKeyboardHidden() {
        (contentContainer.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = dpToPxInt(0)
        contentContainer.requestLayout()
    }

    override fun onKeyboardShown(height: Int) {
        // Animates the margin from 0 to keyboard height plus 30dp over 300ms, e.g. an 800px
        // keyboard at density 3 ends at 890px. Layout is requested on each frame.
        ValueAnimator.ofInt(0,height + dpToPxInt(30)).apply {
            addUpdateListener {
                (contentContainer.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = it.animatedValue as Int
                contentContainer.requestLayout()
            }
            duration = 300
            start()
        }
    }

    override fun destroy() {
        super.destroy()
        // Unregisters this dialog so the watcher no longer calls it back.
        watcher?.removeListener(this)
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun onWindowCreated(window: Window?) {
        super.onWindowCreated(window)
        // Asks for the keyboard to be shown when the window gains focus, matching the focus
        // request on the name field.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }
}
