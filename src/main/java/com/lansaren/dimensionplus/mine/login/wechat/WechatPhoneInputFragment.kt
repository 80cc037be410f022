/*
 * Lets the user enter a phone number and request a verification code, sharing an activity-scoped
 * WechatBindViewModel with the other screens of the same activity. Each keystroke updates the
 * divider and the button state, and is forwarded to the view model as a PhoneInputChanged event.
 * The view model's countdownState flow drives the button label, and the button stays enabled only
 * for an 11-character number while no countdown runs.
 */
package com.lansaren.dimensionplus.mine.login.wechat

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.dimensionplus.R
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class WechatPhoneInputFragment : BaseFragment() {
    private val bindViewModel: WechatBindViewModel by activityViewModels()

    private var backButton: ImageView? = null
    private var phoneInput: EditText? = null
    private var dividerView: View? = null
    private var getCodeButton: AppCompatButton? = null

    override fun layoutRes(): Int = R.layout.fragment_wechat_phone_input

    /**
     * Views must be found before the listeners and the collector touch them; the fields are
     * nullable, so a view missing from the layout is simply skipped.
     */
    override fun onViewModelAvailable(view: View) {
        findViews(view)
        setupListeners()
        observeCountdown()
        focusPhoneInput()
    }

    private fun findViews(view: View) {
        backButton = view.findViewById(com.calroto.android.R.id.iv_back)
        phoneInput = view.findViewById(R.id.et_phone)
        dividerView = view.findViewById(com.lansaren.android.capture.R.id.view_divider)
        getCodeButton = view.findViewById(R.id.btn_get_code)
    }

    private fun observeCountdown() {
        // Collection is tied to the view lifecycle, so it stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            bindViewModel.countdownState.collect { remaining ->
                updateCodeButton(remaining)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateCodeButton(remaining: Int) {
        // A running countdown disables the button whatever is typed: with remaining 42 it reads
        // "获取验证码 (42S)".
        if (remaining > 0) {
            getCodeButton?.let {
                it.isEnabled = false
                it.text = "获取验证码 (${remaining}S)"
            }
        } else {
            // At zero the phone length is checked again, so a 10-digit entry keeps the button
            // disabled.
            val phone = phoneInput?.text?.toString() ?: ""
            getCodeButton?.let {
                it.isEnabled = phone.length == 11
                it.text = "获取验证码"
            }
        }
    }

    private fun focusPhoneInput() {
        // The 100 ms delay postpones focusing and showing the keyboard until after this setup
        // returns.
        requireActivity().window.decorView.postDelayed({ showKeyboard() }, 100)
    }

    private fun showKeyboard() {
        phoneInput?.requestFocus()
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(phoneInput, 0)
    }

    private fun setupListeners() {
        backButton?.setOnClickListener { requireActivity().onBackPressed() }

        phoneInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val phone = s?.toString().orEmpty()
                dividerView?.visibility = if (phone.isNotEmpty()) View.VISIBLE else View.GONE
                // The current countdown is read here so that typing cannot re-enable the button
                // while a countdown runs.
                val countdown = bindViewModel.countdownState.value
                getCodeButton?.isEnabled = phone.length == 11 && countdown == 0
                bindViewModel.handleEvent(WechatBindUiEvent.PhoneInputChanged(phone))
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        getCodeButton?.setOnClickListener {
            bindViewModel.handleEvent(WechatBindUiEvent.RequestVerifyCode(phoneInput?.text.toString()))
        }
    }

    companion object
}
