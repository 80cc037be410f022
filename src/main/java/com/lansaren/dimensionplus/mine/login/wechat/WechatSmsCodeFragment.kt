/*
 * Drives the SMS code step of binding a WeChat login to a phone number, through a view model
 * shared with the hosting activity. On view creation it reads the phone argument, binds views,
 * resets the input, wires listeners and starts collecting state, in that order, because each later
 * step uses the view references. A completed six-digit code is sent automatically as SmsCodeBind
 * unless the view model has switched the page into its force-bind mode, where the user must press
 * the login button to send SmsCodeForceBind. The resend link's tag gates resending and is set from
 * the countdown flow.
 */
package com.lansaren.dimensionplus.mine.login.wechat

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope

import com.lansaren.android.log.RsLog
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.view.VerificationCodeInputView

import kotlinx.coroutines.launch

class WechatSmsCodeFragment : BaseFragment() {

    companion object {
        private const val ARG_PHONE = "arg_phone"

        /**
         * The phone travels in the arguments bundle, so it is still there when the system
         * recreates the fragment; onViewModelAvailable reads it back, falling back to an empty
         * string.
         */
        fun newInstance(phone: String): WechatSmsCodeFragment {
            return WechatSmsCodeFragment().apply { arguments = Bundle().apply { putString(ARG_PHONE, phone) } }
        }
    }

    /**
     * Scoped to the activity, so its state and countdown outlive this fragment and are shared with
     * the activity's other screens.
     */
    private val bindViewModel by activityViewModels<WechatBindViewModel>()
    private var phone: String = ""
    private var code: String = ""
    /**
     * True while the warning and login button are shown; it turns off auto-submit on completion
     * and keeps the input on errors.
     */
    private var codeVisible = false

    private var backIcon: ImageView? = null
    private var phoneHintView: TextView? = null
    private var resendView: TextView? = null
    private var codeInputView: VerificationCodeInputView? = null
    private var warningView: TextView? = null
    private var loginButton: AppCompatButton? = null

    override fun layoutRes(): Int {
        return R.layout.fragment_wechat_sms_code
    }

    override fun onViewModelAvailable(view: View) {
        phone = arguments?.getString(ARG_PHONE).orEmpty()
        bindViews(view)
        onCodeSent()  // The code has just been sent: reset the input and focus it.
        setListeners()
        observeViewModel()
    }

    @SuppressLint("SetTextI18n")
    private fun bindViews(view: View) {
        backIcon = view.findViewById(com.calroto.android.R.id.iv_back)
        phoneHintView = view.findViewById(R.id.tv_phone)
        resendView = view.findViewById(R.id.tv_resend)
        codeInputView = view.findViewById(R.id.vciv_code)
        warningView = view.findViewById(R.id.tv_warning)
        loginButton = view.findViewById(R.id.btn_rebind_login)

        // Starts as clickable so a resend works before the countdown flow emits;
        // updateResendCountdown overwrites it afterwards.
        resendView?.tag = "re_send"
        val maskedPhone = maskPhone(phone)
        phoneHintView?.text = "已发送至 +86 $maskedPhone"
    }

    /**
     * Example: "13812345678" becomes "138****5678", since substring(7) keeps the last four digits;
     * any other length, including empty, is returned unchanged.
     */
    private fun maskPhone(phone: String): String {
        if (phone.length != 11) return phone
        return buildString {
            append(phone.substring(0, 3))
            append("****")
            append(phone.substring(7))
        }
    }

    private fun setListeners() {
        backIcon?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                requireActivity().onBackPressed()
            }
        })
        codeInputView?.setOnInputListener(object : VerificationCodeInputView.OnInputListener {
            // Only tracks the partial code and the button state; nothing reaches the view model
            // until the input completes.
            override fun onInputChanged() {
                code = codeInputView?.getCode().orEmpty()
                updateSubmitEnabled()
            }

            // Always reports the code to the view model, but submits it only in automatic mode;
            // the posted block uses the code captured here, not the field.
            override fun onComplete(code: String) {
                this@WechatSmsCodeFragment.code = code
                bindViewModel.handleEvent(WechatBindUiEvent.VerifyCodeInputChanged(code))
                updateSubmitEnabled()
                if (!codeVisible) {
                    codeInputView?.postDelayed({
                        val model = PhoneOtpModel(phone, code)
                        bindViewModel.handleEvent(WechatBindUiEvent.SmsCodeBind(model))
                    }, 100)
                }
            }
        })

        resendView?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // While the countdown runs the tag is "sms", so clicks are ignored until it
                // reaches zero.
                if (resendView?.getTag() == "re_send") {
                    bindViewModel.handleEvent(WechatBindUiEvent.ResendVerifyCode(phone))
                }
            }
        })

        loginButton?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Reads the view directly rather than the code field and requires exactly six
                // characters, otherwise it shows a toast instead of sending.
                val inputCode = codeInputView?.getCode().orEmpty()
                if (inputCode.length == 6) {
                    val model = PhoneOtpModel(phone, inputCode)
                    bindViewModel.handleEvent(WechatBindUiEvent.SmsCodeForceBind(model))
                } else {
                    ToastUtil.show("请输入6位验证码")
                }
            }
        })
    }

    private fun observeViewModel() {
        // Each flow gets its own coroutine because collect never returns; both are tied to the
        // view lifecycle and stop when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            bindViewModel.uiState.collect { state ->
                when (state) {
                    is WechatBindUiState.CodeDisplayPageWithPhone -> {
                        showVerifyControls()
                    }

                    is WechatBindUiState.VerifyCodeSent -> {
                        ToastUtil.show("验证码已发送")
                    }

                    is WechatBindUiState.Error -> {
                        // In automatic mode an error clears both the view model's code and the
                        // input so the user types again; in force-bind mode the input stays for
                        // another button press.
                        if (!codeVisible) {
                            bindViewModel.clearVerifyCode()
                            codeInputView?.clear()
                        }
                    }

                    is WechatBindUiState.SmsCodeInputPage -> {
                        // Returns to automatic mode, hiding the force-bind controls and clearing
                        // the input.
                        resetCodeInput()
                    }

                    is WechatBindUiState.BindSuccess -> {
                        RsLog.I("WechatSmsCodeFragment Bind success")
                    }

                    else -> {}
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            bindViewModel.countdownState.collect { seconds ->
                updateResendCountdown(seconds)
            }
        }
    }

    private fun resetCodeInput() {
        codeVisible = false
        warningView?.visibility = View.GONE
        loginButton?.visibility = View.GONE
        codeInputView?.clear()
        codeInputView?.isEnabled = true
    }

    @SuppressLint("SetTextI18n")
    private fun updateResendCountdown(seconds: Int) {
        // Example: 30 shows the 30-second wait text and sets the tag to "sms"; 0 or less restores
        // the resend label and the "re_send" tag.
        if (seconds > 0) {
            resendView?.text = "${seconds}秒后可重新获取验证码"
            resendView?.tag = "sms"
            resendView?.setTextColor(Color.parseColor("#A6000000"))
        } else {
            resendView?.text = "重新发送"
            resendView?.tag = "re_send"
            resendView?.setTextColor(Color.parseColor("#3366FF"))
        }
    }

    private fun showVerifyControls() {
        codeVisible = true
        warningView?.visibility = View.VISIBLE
        loginButton?.visibility = View.VISIBLE
        codeInputView?.isEnabled = true
    }

    /**
     * Called on every change and on completion, so the button is enabled only at exactly six
     * characters.
     */
    private fun updateSubmitEnabled() {
        val enabled = codeInputView?.getCode().orEmpty().length == 6
        loginButton?.isEnabled = enabled
    }

    /**
     * Unlike resetCodeInput, this also makes the input visible and posts a focus request 100 ms
     * later instead of focusing at once.
     */
    private fun onCodeSent() {
        codeVisible = false
        codeInputView?.visibility = View.VISIBLE
        codeInputView?.isEnabled = true
        warningView?.visibility = View.GONE
        loginButton?.visibility = View.GONE
        codeInputView?.clear()
        codeInputView?.postDelayed({ codeInputView?.requestFocus() }, 100)
        ToastUtil.show("验证码已发送")
    }
}
