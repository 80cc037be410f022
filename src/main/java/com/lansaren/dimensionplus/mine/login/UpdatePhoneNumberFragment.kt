/*
 * Fragment for typing a phone number. It inflates its layout and wires a clear button, a close
 * button and a next button to the phone field. On next it posts a PhoneNumberInputEvent with the
 * number and extraType over EventBus for another component to handle. Arguments adjust it:
 * key_extra sets extraType and, when it is extra_change_phone_number, shows the close button;
 * key_phone_number prefills the field. Views are looked up in onViewCreated and kept in nullable
 * fields, so listeners reach them through safe calls.
 */
package com.lansaren.dimensionplus.mine.login

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.event.PhoneNumberInputEvent
import org.greenrobot.eventbus.EventBus

/**
 * 更新个人信息
 */
class UpdatePhoneNumberFragment : Fragment() {

    /**
     * 扩展字段，表示登陆流程
     */
    var extraType: String = "extra_login"
    /**
     * Found in onViewCreated and null before that.
     */
    private var phoneEditText: EditText? = null
    private var nextButton: TextView? = null
    private var clearButton: ImageView? = null


    /**
     * Hides the soft keyboard only when the input method is active and the activity has a focused
     * view with a window token; otherwise it does nothing.
     */
    private fun hideKeyboard() {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive && requireActivity().currentFocus != null) {
            if (requireActivity().currentFocus?.windowToken != null) {
                imm.hideSoftInputFromWindow(
                    requireActivity().currentFocus?.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_frag_update_phone_number, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tapping the background dismisses the keyboard, clears focus and hides the clear button.
        view.setOnClickListener {
            clearButton?.visibility = View.GONE
            hideKeyboard()
            phoneEditText?.clearFocus()
        }
        phoneEditText = view.findViewById(R.id.editPhoneNumber)
        phoneEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                clearButton?.visibility = if (s.toString() != "") View.VISIBLE else View.GONE
            }
        })
        // The Done action closes the keyboard the same way and consumes the event; other actions
        // return false so default handling continues.
        phoneEditText?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard()
                phoneEditText?.clearFocus()
                clearButton?.visibility = View.GONE
                return@setOnEditorActionListener true
            } else {
                return@setOnEditorActionListener false
            }
        }
        clearButton = view.findViewById(R.id.clearView)
        clearButton?.setOnClickListener {
            phoneEditText?.setText("")
            it.visibility = View.GONE
        }
        val closeView: View = view.findViewById(R.id.closeView)
        // Only extra_change_phone_number shows the close button; other values or a missing key
        // leave its layout visibility as is.
        if (arguments?.getString("key_extra") != null) {
            when (arguments?.getString("key_extra")) {
                "extra_change_phone_number" -> {
                    closeView.visibility = View.VISIBLE
                }
            }
        }
        closeView.setOnClickListener { activity?.onBackPressed() }
        clearButton?.visibility = View.GONE
        nextButton = view.findViewById(R.id.btn_next)
        // A number not starting with 1 is rejected with a toast before the network check;
        // otherwise the event is posted only while online. For example, 12345678901 is posted, but
        // 22345678901 is rejected even though the button was enabled.
        nextButton?.setOnClickListener {
            val phoneNumber = phoneEditText?.text.toString()
            if (!phoneNumber.startsWith("1")) {
                ToastUtil.showDialogToast("输入的手机号码格式有误，请重新输入")
                return@setOnClickListener
            }
            if (NetWorkUtil.isNetworkConnected(context)) {
                EventBus.getDefault()
                    .post(PhoneNumberInputEvent(phoneNumber, extraType))
            } else {
                ToastUtil.showShortToast("请检查网络设置")
            }
        }
        // Stays disabled until the second watcher sees exactly 11 characters.
        nextButton?.isEnabled = false
        // Runs alongside the first watcher. Besides the clear button, it enables next only at
        // length 11, so 10 or 12 characters keep it disabled.
        phoneEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                clearButton?.visibility =
                    if (s.toString().isNotEmpty()) View.VISIBLE else View.GONE
                nextButton?.isEnabled = s.toString().length == 11
            }
        })

        // The prefill comes after the watchers are attached, so setText updates the clear and next
        // buttons. Without arguments the method returns here and extraType keeps its default.
        val bundle = arguments ?: return
        val phoneNumber = bundle.getString("key_phone_number")
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneEditText?.setText(phoneNumber)
        }
        // A missing key_extra leaves extraType unchanged.
        extraType = bundle.getString("key_extra") ?: return
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
