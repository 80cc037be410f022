/*
 * Bottom-anchored dialog that collects a six-character password and hands it to a callback the
 * caller supplies. The caller registers the callback through the chained setter, and
 * onContentViewCreated then wires the confirm, cancel, clear, focus and text listeners on the
 * inflated layout. Every listener looks its views up by id each time it runs. The confirm handler
 * and the text watcher share the error state: a failed confirm shows the tip and a tinted
 * background, and the next edit resets both.
 */
package com.lansaren.dimensionplus.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.lansaren.android.setViewGone
import com.lansaren.android.showView
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R

class UpdateSharePasswordDialog(context: Context) : RsDialog(context) {

    /**
     * Stays null if the caller never sets it; confirm then still dismisses the dialog but reports
     * the password to no one.
     */
    private var passwordCallback: ((String) -> Unit)? = null

    /**
     * Returns the dialog itself, so the setter can be chained with other calls on it.
     */
    fun setPasswordCallback(block: (String) -> Unit) = this.apply { passwordCallback = block }

    override fun getLayoutId(): Int {
        return R.layout.layout_dialog_update_share_password
    }

    override fun onContentViewCreated(view: View) {
        // Requests the keyboard when the window opens and focuses the field, so the user can type
        // at once.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        view.findViewById<EditText>(R.id.et_password).requestFocus()
        // 点击确认按钮
        view.findViewById<TextView>(R.id.tv_confirm).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The network check comes before the password check, so an offline user gets the
                // no-network toast and the dialog stays open. A local-only network counts as
                // offline.
                if (!NetWorkUtil.isNetworkConnected(view.context) || NetWorkUtil.isLocalOnlyNetwork(
                        view.context
                    )
                ) {
                    ToastUtil.showShortMessage(view.context.getString(R.string.rs_text_no_net) )
                    return
                }
                val passwordStr = view.findViewById<EditText>(R.id.et_password).text.toString()
                // Only an exact length of six passes. For example, 5 or 7 characters show the fail
                // tip and the tinted background, and the dialog stays open.
                if (passwordStr.length != 6) {
                    view.findViewById<TextView>(R.id.tv_fail_tip).showView()
                    view.findViewById<EditText>(R.id.et_password)
                        .setBackground(
                            view.context.getDrawable(R.drawable.color_ffebe6_12dp)
                        )
                } else {
                    // Focus is cleared and the keyboard hidden before the callback runs and
                    // dismiss2 closes the dialog.
                    view.findViewById<EditText>(R.id.et_password)?.clearFocus()
                    val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                    passwordCallback?.invoke(passwordStr)
                    dismiss2()
                }
            }
        })
        //点击取消
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dismiss2()
            }
        })

        // The clear icon shows only while the field is focused and not empty; losing focus always
        // hides it.
        view.findViewById<EditText>(R.id.et_password).setOnFocusChangeListener { _,hasFocus ->
            if (hasFocus && view.findViewById<EditText>(R.id.et_password).text.isNotEmpty()) {
                view.findViewById<ImageView>(R.id.iv_clear).visibility = View.VISIBLE
            }else{
                view.findViewById<ImageView>(R.id.iv_clear).visibility = View.GONE
            }
        }

        // 密码输入框内容变化
        view.findViewById<EditText>(R.id.et_password).addTextChangedListener(object : TextWatcher {
            // Any edit hides the fail tip and restores the normal background that a failed confirm
            // replaced. It then shows the clear icon only for non-blank text, so whitespace-only
            // input hides it.
            override fun afterTextChanged(s: Editable?) {
                view.findViewById<TextView>(R.id.tv_fail_tip).setViewGone()
                view.findViewById<EditText>(R.id.et_password)
                    .setBackground(
                        view.context.getDrawable(
                            R.drawable.color_f8f8f8_12dp
                        )
                    )
                if (s.isNullOrBlank()) {
                    view.findViewById<ImageView>(R.id.iv_clear).visibility = View.GONE
                } else {
                    view.findViewById<ImageView>(R.id.iv_clear).visibility = View.VISIBLE
                }
            }
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        //  清空密码按钮点击
        view.findViewById<ImageView>(R.id.iv_clear).setOnClickListener(object : SafeClickListener(){
            override fun onSafeClick(v: View) {
                // Setting empty text fires afterTextChanged, which hides this icon and clears any
                // error state.
                view.findViewById<EditText>(R.id.et_password).setText("")
            }

        })
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    /**
     * Outside taps don't close the dialog; the confirm and cancel buttons close it through
     * dismiss2.
     */
    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }

    override fun getThemeStyle(): Int {
        return R.style.ProjectFuncDialogStyle
    }
}
