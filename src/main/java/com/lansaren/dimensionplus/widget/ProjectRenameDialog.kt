/*
 * A bottom dialog for editing a project name. The field is pre-filled with name and limited to 20
 * characters. OK passes the field's current text to confirmCallback and dismisses; cancel only
 * dismisses. A text watcher enables or disables OK and shows or hides the delete icon as the text
 * becomes blank or non-blank. Focus and the soft keyboard are requested 200 ms after the content
 * view is created. A SoftKeyboardStateWatcher is registered with this dialog as listener, but both
 * of its callbacks are empty.
 */
package com.lansaren.dimensionplus.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.SoftKeyboardStateWatcher
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R

/**
 * name is only the initial text of the field. Edits do not change it.
 */
class ProjectRenameDialog(context: Context, val name: String) : RsDialog(context), SoftKeyboardStateWatcher.SoftKeyboardStateListener {

    private var keyboardWatcher: SoftKeyboardStateWatcher? = null
    /**
     * Receives the field text exactly as typed, without trimming.
     */
    private var confirmCallback: ((String) -> Unit)? = null

    override fun getGravity(): Int = Gravity.BOTTOM

    override fun getLayoutId(): Int = R.layout.layout_dialog_project_rename

    override fun isCancelable(): Boolean {
        return false
    }

    fun setConfirmCallback(block: (String) -> Unit): ProjectRenameDialog {
        confirmCallback = block
        return this
    }

    /**
     * The listener methods are empty. They exist only so this dialog can be registered with
     * keyboardWatcher.
     */
    override fun onKeyboardShown(keyboardSize: Int) {
    }

    override fun onKeyboardHidden() {
    }

    override fun getThemeStyle(): Int {
        return R.style.ProjectRenanmeDialogStyle
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onContentViewCreated(view: View) {
        // The watcher is built on the content view, and this dialog is added as its listener.
        keyboardWatcher = SoftKeyboardStateWatcher(view, context)
        keyboardWatcher?.addListener(this)

        view.findViewById<TextView>(R.id.btn_cancel).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dismiss()
            }
        })
        view.findViewById<TextView>(R.id.btn_ok).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The EditText is read at tap time, so the latest edit is what gets passed on.
                confirmCallback?.invoke(view.findViewById<EditText>(R.id.et_name).text.toString())
                dismiss()
            }
        })
        view.findViewById<ImageView>(R.id.btn_delete).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Clearing the field fires afterTextChanged, which disables OK and hides the
                // delete icon.
                view.findViewById<EditText>(R.id.et_name).setText("")
            }
        })
        // The initial name is set before the length filter and the watcher are attached. A name
        // longer than 20 characters therefore stays whole, and the starting state of OK and delete
        // comes from the layout.
        view.findViewById<EditText>(R.id.et_name).setText(name)
        // Edits that would go past 20 characters are cut by the filter. For example, typing a 21st
        // character is rejected.
        view.findViewById<EditText>(R.id.et_name).filters = arrayOf(InputFilter.LengthFilter(20))
        view.findViewById<EditText>(R.id.et_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Whitespace-only text counts as blank, so "   " disables OK at alpha 0.3 and
                // hides delete.
                if (s.isNullOrBlank()) {
                    view.findViewById<TextView>(R.id.btn_ok).isEnabled = false
                    view.findViewById<TextView>(R.id.btn_ok).alpha = 0.3f
                    view.findViewById<ImageView>(R.id.btn_delete).visibility = View.GONE
                } else {
                    view.findViewById<TextView>(R.id.btn_ok).isEnabled = true
                    view.findViewById<TextView>(R.id.btn_ok).alpha = 1F
                    view.findViewById<ImageView>(R.id.btn_delete).visibility = View.VISIBLE
                }
            }
        })
        // Focus changes only ever show the delete icon. Losing focus never hides it.
        view.findViewById<EditText>(R.id.et_name).setOnFocusChangeListener { v, hasFocus ->
            onEditFocusChanged(view, v, hasFocus)
        }
        // Runs through the view's handler 200 ms later, not inline during view creation.
        view.postDelayed({ showKeyboard(view) }, 200)
    }

    private fun onEditFocusChanged(contentView: View, view: View?, hasFocus: Boolean) {
        // The delete icon is shown only when the field gains focus while holding text. Otherwise
        // it is left as it is.
        if (hasFocus && contentView.findViewById<EditText>(R.id.et_name).text.toString().isNotEmpty()) {
            contentView.findViewById<ImageView>(R.id.btn_delete).visibility = View.VISIBLE
        }
    }

    /**
     * Requests focus, moves the cursor to the end, then asks InputMethodManager to show the
     * keyboard for the field. If the context or the service is null, nothing is shown.
     */
    private fun showKeyboard(contentView: View) {
        contentView.findViewById<EditText>(R.id.et_name).requestFocus()
        // The cursor is placed at the end of the text. For example, a name of "Plan" gives a
        // selection of 4.
        if (contentView.findViewById<EditText>(R.id.et_name).text.isNotEmpty()) {
            contentView.findViewById<EditText>(R.id.et_name).setSelection(contentView.findViewById<EditText>(R.id.et_name).text.length)
        }
        (contentView.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.showSoftInput(contentView.findViewById<EditText>(R.id.et_name), 0)
    }
}
