/*
 * Runs the phone-number login screen: the user types an 11-character number, requests an SMS code,
 * types the 6-character code and logs in, or signs in through RsLoginSdk instead. Phone and code
 * logins both end by passing the returned UserModel to SmsCodeInputFragment.loginUser, sending the
 * "refresh" broadcast and posting UserLoginEvent. In the SDK path, loadBusinessHost picks region
 * hosts before fetchUserConfig loads the user. onViewModelAvailable must run first: it creates
 * apiService and smsTimer, clones the layout into constraintSetLogin and wires every listener. The
 * keyboard callbacks, the text watchers and the SMS request then share the timer, the constraint
 * set and the send button's enabled state.
 */
package com.lansaren.dimensionplus.mine.login

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.transition.TransitionManager
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.internal.LinkedTreeMap
import com.lansaren.android.capture.base.dialog.RsFeedBackDialog
import com.lansaren.android.dpToPxInt
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.BaseResultModel
import com.lansaren.android.network.adapter.CallbackAdapter
import com.lansaren.android.postWrapped
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.SoftKeyboardStateWatcher
import com.lansaren.android.utils.StringUtil
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.view.vedio.VideoView
import com.lansaren.android.view.vedio.scalable.ScalableType
import com.lansaren.android.widget.ConfirmDialog
import com.lansaren.android.widget.ConfirmDialog2
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.RsActivityLifecycleCallbacks
import com.lansaren.dimensionplus.event.UserLoginEvent
import com.lansaren.dimensionplus.mine.AccountVModel
import com.lansaren.dimensionplus.model.AppConfigManager
import com.lansaren.dimensionplus.model.AppConfigModel
import com.lansaren.dimensionplus.model.BusinessHostModel
import com.lansaren.dimensionplus.model.UserModel
import com.lansaren.dimensionplus.net.ApiService
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.net.NetWorkHeaderConfig
import com.lansaren.dimensionplus.net.RetrofitManager
import com.lansaren.dimensionplus.ui.DialogHandler
import com.lansaren.dimensionplus.utils.RsWebLinkMethod
import com.lansaren.dimensionplus.utils.ShareLogUtils
import com.calroto.android.sdk.LoginCallBack
import com.calroto.android.sdk.RsLoginSdk
import org.greenrobot.eventbus.EventBus
import retrofit2.Response

/**
 * Registers itself as a keyboard listener so the agreement group can move between the screen
 * bottom and a spot under the code field.
 */
class PhoneNumberInputFragment : BaseFragment(), SoftKeyboardStateWatcher.SoftKeyboardStateListener {
    override fun layoutRes(): Int = R.layout.layout_frag_phoneinput

    /**
     * Built once in onViewModelAvailable against the active gateway host. sendSmsCode dereferences
     * it with !!, so it throws if called before that; login uses ?. and sends nothing while it is
     * null.
     */
    private var apiService: ApiService? = null
    /**
     * With videoPlaying, lets onResume choose between a full start and resuming a paused video.
     * stopVideo clears both flags so a new view starts fresh.
     */
    var videoStarted: Boolean = false
    var videoPlaying: Boolean = false
    /**
     * Created in onViewModelAvailable and cancelled in onDestroy. Its isRunning flag stops the
     * phone watcher from enabling the send button during a countdown.
     */
    private var smsTimer : SmsCountDownTimer? = null
    /**
     * Empty until onViewModelAvailable clones cl_login into it. The keyboard callbacks then edit
     * and reapply this one set, so each callback first clears the anchor the other one added.
     */
    private val constraintSetLogin: ConstraintSet by lazy {
        ConstraintSet()
    }
    var keyboardWatcher: SoftKeyboardStateWatcher? = null
    var loginMode : String = "extra_login"
    /**
     * Set only after an SMS request passes the format and network checks. onNextClick prefers it
     * over the field text, so editing the field after requesting a code still logs in with the
     * number the code was sent to.
     */
    var phoneNumber: String = ""

    /**
     * Wraps CountDownTimer with a running flag readable through isRunning. Label updates go
     * through postWrapped via the uiOnTick and uiOnFinish lambdas.
     */
    class SmsCountDownTimer(
        millisInFuture: Long,
        countDownInterval: Long,
        val uiOnTick: (Int) -> Unit,
        val uiOnFinish: () -> Unit
    ) : CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * finished drops any tick after onFinish. running is set by restartTimer and cleared by
         * onFinish, including the manual onFinish call that sendSmsCode makes after cancel.
         */
        private var finished = false
        private var running = false

        val isRunning: Boolean get() = running

        override fun onTick(millisUntilFinished: Long) {
            if (finished) {
                return
            }
            // Rounds to whole seconds and then subtracts one. For example, 59980 ms rounds to 60
            // and shows 59, and 980 ms rounds to 1 and shows 0. At 400 ms the result is -1, which
            // the next check skips.
            val second = (Math.round(millisUntilFinished.toDouble() / 1000) - 1).toInt()
            if (second < 0) {
                return
            }
            postWrapped { uiOnTick(second) }
        }

        /**
         * finished is set before the UI callback so any tick that arrives late is ignored. running
         * is cleared after the callback is posted.
         */
        override fun onFinish() {
            finished = true
            postWrapped { uiOnFinish() }
            running = false
        }

        /**
         * Resets both flags before start() so a timer reused after finishing reports ticks again
         * and counts as running at once.
         */
        fun restartTimer() {
            finished = false
            running = true
            start()
        }
    }

    /**
     * applyTo also applies the visibility recorded when the set was cloned, which can hide an icon
     * that fetchAppConfig revealed later. The icon's current visibility is read first and restored
     * afterwards. The mask returns to its lighter alpha.
     */
    override fun onKeyboardHidden() {
        val shouldShowLoginCompany = requireView().findViewById<ImageView>(R.id.iv_company_login).visibility
        requireView().findViewById<View>(R.id.v_mask).setBackgroundColor(Color.parseColor("#88000000"))
        // The top anchor added by onKeyboardShown must be cleared, or the group would be held by
        // both the top and bottom anchors.
        constraintSetLogin.clear(R.id.agreementGroup, ConstraintSet.TOP)
        constraintSetLogin.connect(
            R.id.agreementGroup,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM,
            40.dpToPxInt()
        )
        constraintSetLogin.applyTo(requireView().findViewById<ConstraintLayout>(R.id.cl_login))
        requireView().findViewById<ImageView>(R.id.iv_company_login).visibility = shouldShowLoginCompany
    }

    /**
     * Pins the agreement group 33dp below the SMS field so it stays above the keyboard, and
     * darkens the mask with a higher alpha. The company icon is saved and restored as in
     * onKeyboardHidden.
     */
    override fun onKeyboardShown(visibleHeight: Int) {
        val shouldShowLoginCompany = requireView().findViewById<ImageView>(R.id.iv_company_login).visibility
        requireView().findViewById<View>(R.id.v_mask).setBackgroundColor(Color.parseColor("#D8000000"))
        constraintSetLogin.clear(R.id.agreementGroup, ConstraintSet.BOTTOM)
        constraintSetLogin.connect(
            R.id.agreementGroup,
            ConstraintSet.TOP,
            R.id.editTextSms,
            ConstraintSet.BOTTOM,
            33.dpToPxInt()
        )
        constraintSetLogin.applyTo(requireView().findViewById<ConstraintLayout>(R.id.cl_login))
        requireView().findViewById<ImageView>(R.id.iv_company_login).visibility = shouldShowLoginCompany
    }

    /**
     * Cancels the countdown so no further ticks reach the UI lambdas after the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        smsTimer?.cancel()
    }

    /**
     * stopVideo calls requireView, so it runs before super.onDestroyView while the view still
     * exists. The listener is removed so the watcher holds no callbacks into a dead view.
     */
    override fun onDestroyView() {
        stopVideo()
        super.onDestroyView()
        keyboardWatcher?.removeListener(this)
    }

    override fun onPause() {
        super.onPause()
        // Clears videoPlaying so onResume knows to call play() instead of restarting.
        videoPlaying = false
        requireView().findViewById<VideoView>(R.id.vv_login).pause()
    }

    /**
     * The first resume, or the first after stopVideo, loads and starts the video. Later resumes
     * only call play() when the video was paused.
     */
    override fun onResume() {
        super.onResume()
        if (!videoStarted) {
            startVideo()
        } else if (!videoPlaying) {
            requireView().findViewById<VideoView>(R.id.vv_login).play()
        }
    }

    /**
     * Sets videoStarted before loading, then plays in a loop cropped to fill the view.
     */
    private fun startVideo() {
        videoStarted = true
        val videoView = requireView().findViewById<VideoView>(R.id.vv_login)
        videoView.load("login", false)
        videoView.loop = true
        videoView.setScalableType(ScalableType.CENTER_CROP)
        videoView.start()
        videoPlaying = true
    }

    private fun stopVideo() {
        videoPlaying = false
        videoStarted = false
        requireView().findViewById<VideoView>(R.id.vv_login).stop()
    }

    /**
     * Wires the whole screen. The order matters: apiService and smsTimer exist before any click
     * can use them, and the constraint clone is taken before the keyboard watcher can report a
     * change.
     */
    override fun onViewModelAvailable(view: View) {
        apiService = RetrofitManager.createDefaultRetrofit(NetWorkAddressConfig.activeGatewayHost).create(ApiService::class.java)
        // 60000 ms at 1000 ms steps gives a label counting down from 59 seconds to 0, per
        // SmsCountDownTimer.onTick.
        smsTimer = SmsCountDownTimer(60000, 1000, { leftTime: Int ->
            if (context == null) return@SmsCountDownTimer
            getView()?.findViewById<TextView>(R.id.tv_get_sms)?.setEnabled(false)
            if (leftTime >= 0) {
                postWrapped {
                    getView()?.findViewById<TextView>(R.id.tv_get_sms)?.setText("重新发送(" + leftTime + "秒)")
                    getView()?.findViewById<TextView>(R.id.tv_get_sms)?.setTextColor(Color.parseColor("#99FFFFFF"))
                }
            }
        }) {
            // On finish the label is reset. The button is enabled again only if the phone field
            // still holds exactly 11 characters, using the same colours as the phone watcher.
            if (context == null) return@SmsCountDownTimer
            getView()?.findViewById<TextView>(R.id.tv_get_sms)?.setText("获取验证码")
            val phoneReady = getView()?.findViewById<EditText>(R.id.editTextPhone)?.text?.length == 11
            getView()?.findViewById<TextView>(R.id.tv_get_sms)?.setEnabled(phoneReady)
            getView()?.findViewById<TextView>(R.id.tv_get_sms)?.setTextColor(Color.parseColor(if (phoneReady) "#4FA5FF" else "#99FFFFFF"))
        }

        keyboardWatcher = SoftKeyboardStateWatcher(view, requireContext())
        keyboardWatcher?.addListener(this)

        // Records the layout as it is now, including iv_company_login's visibility before
        // fetchAppConfig may show it. This is why the keyboard callbacks save and restore that
        // icon.
        constraintSetLogin.clone(requireView().findViewById<ConstraintLayout>(R.id.cl_login))

        // Animates the next layout change inside cl_login.
        TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.cl_login))

        // The back arrow appears only when the host activity's intent has WITH_BACK set to true.
        // INVISIBLE keeps its space in the layout.
        requireView().findViewById<ImageView>(R.id.iv_back).visibility = if (activity?.intent?.getBooleanExtra(
                "WITH_BACK", false) == true) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClick() }
        view.setOnClickListener { onRootClick() }
        requireView().findViewById<ImageView>(R.id.iv_clear)?.setOnClickListener { onClearPhoneClick(requireView().findViewById<ImageView>(R.id.iv_clear)) }

        // A long press on the login title opens a feedback dialog whose share action sends the
        // app's logs.
        requireView().findViewById<TextView>(R.id.loginTxView).setOnLongClickListener {
            onLoginTextLongClick(
                requireView().findViewById<TextView>(R.id.loginTxView)
            )
        }

        requireView().findViewById<ImageView>(R.id.iv_company_login).setOnClickListener {
            onCompanyLoginClick(requireView().findViewById<ImageView>(R.id.iv_company_login))
        }

        // Shows the company-login icon from any cached config, then refreshes the config from the
        // server.
        fetchAppConfig()

        requireView().findViewById<TextView>(R.id.tv_get_sms)?.setOnClickListener { onGetSmsClick(requireView().findViewById<TextView>(R.id.tv_get_sms)) }
        // Starts disabled; only the phone watcher or the timer's finish lambda can enable it.
        requireView().findViewById<TextView>(R.id.tv_get_sms)?.setEnabled(false)

        requireView().findViewById<EditText>(R.id.editTextPhone)?.setOnEditorActionListener { v: TextView, actionId: Int, event: KeyEvent? -> onPhoneEditorAction(v, actionId, event) }
        requireView().findViewById<EditText>(R.id.editTextPhone)?.setOnFocusChangeListener { v, hasFocus -> onPhoneFocusChange(v, hasFocus) }
        // Keeps the clear icon and the send button in sync with the phone text.
        requireView().findViewById<EditText>(R.id.editTextPhone)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                requireView().findViewById<ImageView>(R.id.iv_clear)?.setVisibility(if (s.toString().length > 0) View.VISIBLE else View.GONE)
                if (s.toString() == "") {
                    requireView().findViewById<ImageView>(R.id.iv_clear)?.setVisibility(View.GONE)
                } else {
                    requireView().findViewById<ImageView>(R.id.iv_clear)?.setVisibility(View.VISIBLE)
                }
                // An 11-character number enables sending only while the timer is idle, so typing
                // during a countdown does not re-enable the button. With a null timer, null ==
                // false is false and the button stays disabled.
                if (s.toString().length == 11) {
                    if (smsTimer?.isRunning == false) {
                        requireView().findViewById<TextView>(R.id.tv_get_sms)?.setEnabled(true)
                        requireView().findViewById<TextView>(R.id.tv_get_sms)?.setTextColor(Color.parseColor("#4FA5FF"))
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.tv_get_sms)?.setEnabled(false)
                    requireView().findViewById<TextView>(R.id.tv_get_sms)?.setTextColor(Color.parseColor("#99FFFFFF"))
                }
            }
        })
        requireView().findViewById<EditText>(R.id.editTextSms)?.setOnEditorActionListener { v: TextView, actionId: Int, event: KeyEvent? -> onSmsEditorAction(v, actionId, event) }
        // Exactly 6 characters enable the next button; any other length disables it and dims its
        // text.
        requireView().findViewById<EditText>(R.id.editTextSms)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (s.toString().length == 6) {
                    requireView().findViewById<TextView>(R.id.tv_next)?.setEnabled(true)
                    requireView().findViewById<TextView>(R.id.tv_next)?.setTextColor(Color.parseColor("#FFFFFFFF"))
                } else {
                    requireView().findViewById<TextView>(R.id.tv_next)?.setEnabled(false)
                    requireView().findViewById<TextView>(R.id.tv_next)?.setTextColor(Color.parseColor("#7FFFFFFF"))
                }
            }
        })

        requireView().findViewById<TextView>(R.id.tv_next).setOnClickListener { onNextClick() }
        requireView().findViewById<TextView>(R.id.tv_agree_tip).setOnClickListener { onAgreeTipClick() }

        // The link movement method opens links in the agreement text. onAgreeTipClick asks it
        // whether a link was hit, so a link tap does not also toggle the checkbox.
        requireView().findViewById<TextView>(R.id.tv_agree_tip).setMovementMethod(RsWebLinkMethod.getInstance(requireContext()))
        requireView().findViewById<TextView>(R.id.tv_agree_tip).setLinkTextColor(Color.parseColor("#FFFFFF"))

    }

    /**
     * Hands sign-in to RsLoginSdk. Cancel and failure both log the SDK out, and success moves on
     * to the region host lookup.
     */
    private fun onCompanyLoginClick(iv: ImageView) {
        RsLoginSdk.showLogin(
            activity,
            object : LoginCallBack {
                override fun onLoginCancel() {
                    RsLoginSdk.logOut()
                }

                override fun onLoginSuccess(token: String, region: String?, userId: Long) {
                    // Only "***" is logged in place of a non-empty token, so the token value never
                    // reaches the log.
                    RsLog.logFormatted("第三方登录成功，token${if (token.isEmpty()) "" else "***"}, region=$region, userId=$userId")
                    loadBusinessHost(region, userId.toString())
                }

                override fun onLoginFail(failCode: Int) {
                    ToastUtil.showShortToast("登录失败:$failCode")
                    RsLoginSdk.logOut()
                }
            }
        )
    }

    /**
     * Returns true to consume the long press. currentActivity is force-unwrapped here and inside
     * the share callback, so either throws if no activity is current.
     */
    private fun onLoginTextLongClick(tv: TextView): Boolean {
        val dialog = RsFeedBackDialog(RsActivityLifecycleCallbacks.currentActivity!!)
        dialog.shareLogCallback = {
            ShareLogUtils.shareLog(RsActivityLifecycleCallbacks.currentActivity!!)
        }
        dialog.show3()
        return true
    }

    /**
     * The cached config is checked first so the icon can appear before the network replies. A
     * second Retrofit service is built locally here rather than reusing the field.
     */
    private fun fetchAppConfig() {
        val shouldShowLoginCompany = AppConfigManager.appConfig?.switchConfig?.thirdPartyLogin == true
        if (shouldShowLoginCompany) {
            requireView().findViewById<ImageView>(R.id.iv_company_login).visibility = View.VISIBLE
        }
        val apiService = RetrofitManager.createDefaultRetrofit(NetWorkAddressConfig.activeGatewayHost).create(ApiService::class.java)
        apiService.appConfig().enqueue(object : CallbackAdapter<BaseResultModel<AppConfigModel>?>() {
            override fun onResponse(resultModel: BaseResultModel<AppConfigModel>?, response: Response<BaseResultModel<AppConfigModel>?>?, t: Throwable?) {
                super.onResponse(resultModel, response, t)
                // Only a code of 0 with non-null data updates the config. Other replies and
                // failures leave the cached config and the icon as they are.
                if (resultModel?.data != null && resultModel.code == 0) {
                    AppConfigManager.updateAppConfig(resultModel.data)
                    val jsonStr = JsonUtil.toJson(resultModel.data)
                    // Serialized config is persisted unless it is empty or "{}".
                    if (jsonStr != "{}" && jsonStr.isNotEmpty()) {
                        SPUtils.put("RsAppConfig", jsonStr)
                    }
                    val thirdLoginModel = resultModel.data.thirdPartyLogin
                    if (thirdLoginModel != null) {
                        val loginUrl = thirdLoginModel.uri
                        // A non-blank uri is set as both the test and release login URL of the
                        // SDK.
                        if (!loginUrl.isNullOrBlank()) {
                            RsLoginSdk.setLoginTestUrl(loginUrl)
                            RsLoginSdk.setLoginReleaseUrl(loginUrl)
                        }
                    }
                    RsLog.logDefault("获取到后端下发的appConfig：" + resultModel.data)
                    // Re-reads the switch after the update. The icon is only ever made visible
                    // here, never hidden, and getView()?. skips it when the view is already gone.
                    val shouldShowLoginCompany = AppConfigManager.appConfig?.switchConfig?.thirdPartyLogin == true
                    if (shouldShowLoginCompany) {
                        getView()?.findViewById<ImageView>(R.id.iv_company_login)?.visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    private fun onBackClick() {
        activity?.onBackPressed()
    }

    /**
     * Tapping empty space hides the keyboard and drops focus from the phone field, which hides the
     * clear icon through onPhoneFocusChange.
     */
    private fun onRootClick() {
        hideKeyboard()
        requireView().findViewById<EditText>(R.id.editTextPhone)?.clearFocus()
    }

    /**
     * Clearing the text also triggers the phone watcher, which disables the send button.
     */
    private fun onClearPhoneClick(iv: ImageView) {
        requireView().findViewById<EditText>(R.id.editTextPhone)?.setText("")
        iv.visibility = View.GONE
    }

    /**
     * Focus moves to the code field before validation, so it moves even when the number is
     * rejected. Only the leading "1" is checked here, because the button is enabled only for 11
     * characters.
     */
    private fun onGetSmsClick(tv: TextView) {
        requireView().findViewById<EditText>(R.id.editTextSms).requestFocus()
        val editTextPhone = requireView().findViewById<EditText>(R.id.editTextPhone)
        val phoneNumber = editTextPhone?.text.toString()
        if (!phoneNumber.startsWith("1")) {
            ToastUtil.showDialogToast("输入的手机号码格式有误，请重新输入")
            return
        }
        if (NetWorkUtil.isNetworkConnected(context)) {
            // The number is stored only once it passes both checks, and becomes the number login
            // will use.
            this.phoneNumber = phoneNumber
            sendSmsCode(phoneNumber)
        } else {
            ToastUtil.showShortToast("请检查网络设置")
        }
    }

    /**
     * Ignores the tap when the link movement method reports a link click. Otherwise it toggles the
     * privacy checkbox.
     */
    private fun onAgreeTipClick() {
        if (RsWebLinkMethod.getInstance(requireContext())?.isLinkClicked() == true) {
            return
        }
        requireView().findViewById<CheckBox>(R.id.iv_privacy_check).performClick()
    }

    /**
     * Logs in at once when the privacy box is checked. Otherwise a non-cancelable dialog asks for
     * consent: its left button only closes the dialog, and its right button ticks the box, logs in
     * and closes it.
     */
    private fun onNextClick() {
        val isChecked = requireView().findViewById<CheckBox>(R.id.iv_privacy_check).isChecked
        if (isChecked) {
            login(if (TextUtils.isEmpty(phoneNumber)) requireView().findViewById<EditText>(R.id.editTextPhone)?.text.toString() else phoneNumber)
        } else {
            val confirmDialog = ConfirmDialog2(context).build()
            confirmDialog.setMessage(getText(R.string.lansaren_user_privacy_agree_html_blue))
            confirmDialog.setLeftButton(
                resources.getString(R.string.lansaren_user_privacy_disagree_then_logout)
            ) {
                confirmDialog.dismissIfShowing()
            }
            confirmDialog.setCancelable(false)
            confirmDialog.setRightButton(
                resources.getString(R.string.lansaren_user_privacy_agree_then_login),
                true
            ) {
                requireView().findViewById<CheckBox>(R.id.iv_privacy_check).isChecked = true
                login(if (TextUtils.isEmpty(phoneNumber)) requireView().findViewById<EditText>(R.id.editTextPhone)?.text.toString() else phoneNumber)
                confirmDialog.dismissIfShowing()
            }
            // Gives the dialog message the same link handling as the on-screen agreement text,
            // with links in blue.
            confirmDialog.getContentView()?.findViewById<TextView>(com.calroto.android.R.id.txt_msg)?.movementMethod = RsWebLinkMethod.getInstance(requireContext())
            confirmDialog.getContentView()?.findViewById<TextView>(com.calroto.android.R.id.txt_msg)?.setLinkTextColor(Color.parseColor("#336DFF"))
            confirmDialog.show()
        }
    }

    /**
     * The Done action hides the keyboard and clears focus; returning true consumes the action.
     * Other actions return false and keep their default handling.
     */
    private fun onPhoneEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard()
            requireView().findViewById<EditText>(R.id.editTextPhone)?.clearFocus()
            return true
        }
        return false
    }

    /**
     * Shows the clear icon only while the field is focused and non-empty. Losing focus, or gaining
     * it on empty text, hides it.
     */
    private fun onPhoneFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            val editText = v as EditText
            val editable = editText.text
            if (editable != null && editable.length != 0) {
                requireView().findViewById<ImageView>(R.id.iv_clear)?.setVisibility(View.VISIBLE)
                return
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_clear)?.setVisibility(View.GONE)
    }

    private fun onSmsEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard()
            requireView().findViewById<EditText>(R.id.editTextPhone)?.clearFocus()
            return true
        }
        return false
    }

    /**
     * The countdown starts before the request, so the button locks at once. A failed reply cancels
     * it and calls onFinish by hand, which re-enables sending right away.
     */
    fun sendSmsCode(phoneNumber: String) {
        smsTimer?.restartTimer()
        val call = apiService!!.getVerify(phoneNumber, "sms")
        call.enqueue(object : CallbackAdapter<BaseResultModel<Any?>>() {
            override fun onResponse(resultModel: BaseResultModel<Any?>?, response: Response<BaseResultModel<Any?>>?, t: Throwable?) {
                // Drops the reply when the fragment has detached.
                if (context == null) return
                if (resultModel != null && resultModel.code == 0) {
                    // A blank status on success is replaced by a default message.
                    if (TextUtils.isEmpty(resultModel.status)) {
                        resultModel.status = "发送成功，请注意查收"
                    }

                    // 接口返回了验证码时写入到粘贴板
                    val codeData = resultModel.data
                    // Gson reads an untyped JSON object as LinkedTreeMap. When that map holds a
                    // numeric "code" of exactly 6 characters, the code is copied to the clipboard
                    // and shown in a toast.
                    val validateCode = if (codeData is LinkedTreeMap<*, *>)
                        codeData["code"] as String?
                    else null
                    if (validateCode != null && StringUtil.isNumeric(validateCode) && validateCode.length==6) {
                        context?.apply {
                            val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", "$validateCode"))
                            ToastUtil.showShortMessage("验证码:${validateCode} (直接粘贴可用)")
                        }
                    }

                } else {
                    // The error text is the server status when a body arrived, a disconnected
                    // message when the call threw, and otherwise empty.
                    val msg = if (resultModel != null) {
                        resultModel.status
                    } else if (t != null) {
                        getString(R.string.rs_text_net_disconnected)
                    } else ""
                    ToastUtil.showDialogToast(msg)
                    RsLog.logDefault("send sms code error  原因:$msg")
                    smsTimer?.cancel()
                    smsTimer?.onFinish()
                }
            }
        })
    }

    fun hideKeyboard() {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive && requireActivity().currentFocus != null) {
            if (requireActivity().currentFocus?.windowToken != null) {
                imm.hideSoftInputFromWindow(requireActivity().currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    /**
     * Shows a loading dialog under the token "login" and posts the phone number with the typed
     * code. The end of the callback dismisses the dialog when the activity still exists.
     */
    fun login(phoneNumber: String) {
        DialogHandler.showLoadingDialog(context, "login", "登录中", true)
        val appConfig = AppConfigManager.appConfig
        val sms = requireView().findViewById<EditText>(R.id.editTextSms).text.toString()
        val call = apiService?.login(phoneNumber, sms, "")
        call?.enqueue(object : CallbackAdapter<BaseResultModel<UserModel?>?>() {
            override fun onResponse(
                baseResultModel: BaseResultModel<UserModel?>?,
                response: Response<BaseResultModel<UserModel?>?>?,
                throwable: Throwable?
            ) {
                super.onResponse(baseResultModel, response, throwable)
                // Branches in order: a thrown error, then an HTTP success judged by its body code,
                // then an HTTP failure toasting the status code. A null response with no error
                // shows nothing.
                if (throwable != null) {
                    postWrapped { ToastUtil.showDialogToast("网络状态异常") }
                } else if (response != null && response.isSuccessful) {
                    // Code 0 logs the user in and sends the "refresh" intent both through
                    // LocalBroadcastManager and as a system broadcast. It then updates
                    // AccountVModel and posts UserLoginEvent.
                    if (baseResultModel != null && baseResultModel.code == 0) {
                        postWrapped {
                            ToastUtil.showShortToast("登录成功！")
                            SmsCodeInputFragment.loginUser(baseResultModel.data)


                            /**
                             * 广播登录刷新
                             */
                            val intent = Intent("android.intent.action.CART_BROADCAST")
                            intent.putExtra("data", "refresh")
                            LocalBroadcastManager.getInstance(requireView().findViewById<TextView>(R.id.tv_next).context).sendBroadcast(intent)
                            requireView().findViewById<TextView>(R.id.tv_next).context.sendBroadcast(intent)

                            // 广播登录
                            SmsCodeInputFragment.loginUser(baseResultModel.data)
                            AccountVModel.applyUserModel(baseResultModel.data)
                            EventBus.getDefault().post(UserLoginEvent())
                        }

                    } else if (baseResultModel != null && baseResultModel.code == 92000) {
                        // This early return also skips dismissing the loading dialog at the end of
                        // the callback.
                        if (context == null) return
                        ConfirmDialog(context)
                            .build()
                            .setMessage(baseResultModel.status)
                            .setCancelable(false)
                            .setRightButton(
                                context!!.resources.getString(R.string.confirm),
                                null
                            ).show()
                    } else if (baseResultModel != null && baseResultModel.code == 90004) {
                        // Code 90004 only restarts the countdown.
                        postWrapped { smsTimer?.restartTimer() }
                    } else {
                        postWrapped { ToastUtil.showDialogToast("登录失败：" + (baseResultModel?.status ?: "")) }
                    }
                } else {
                    if (response != null) {
                        postWrapped { ToastUtil.showDialogToast("登录失败:" + response.code()) }
                    }
                }
                if (activity != null) {
                    postWrapped { DialogHandler.dismissByToken("login") }
                }
            }
        })
    }

    /**
     * Queries the business host on activeHost, not the gateway. The first domain whose regionHost
     * equals the normalised region supplies non-empty client and gateway hosts, and only that
     * match calls fetchUserConfig. A failed lookup still calls fetchUserConfig.
     */
    fun loadBusinessHost(region: String?, userId: String?) {
        RsLog.logDefault("---------getBusinessHost $region $userId" + " " + NetWorkAddressConfig.activeHost)

        RetrofitManager.createDefaultRetrofit(NetWorkAddressConfig.activeHost)
            .create(ApiService::class.java)
            .getBusinessHost(userId)
            .enqueue(object : CallbackAdapter<BaseResultModel<BusinessHostModel?>?>() {
                override fun onResponse(
                    businessHostModelBaseResultModel: BaseResultModel<BusinessHostModel?>?,
                    response: Response<BaseResultModel<BusinessHostModel?>?>?,
                    throwable: Throwable?
                ) {
                    super.onResponse(businessHostModelBaseResultModel, response, throwable)
                    // Skips all handling once the fragment has no activity.
                    if (activity == null) return
                    if (businessHostModelBaseResultModel != null
                        && businessHostModelBaseResultModel.code == 0
                    ) {
                        RsLog.logDefault("获取host成功" + businessHostModelBaseResultModel.data)
                        // A null or empty region becomes "", so a domain whose regionHost is ""
                        // matches a login that returned no region.
                        var region = region
                        if (region == null || region.isEmpty()) {
                            region = ""
                        }
                        NetWorkAddressConfig.putRegion(region)
                        businessHostModelBaseResultModel.data?.domain?.also { it ->
                            for (temp in it) {
                                if (temp.regionHost == region) {
                                    temp.also { hostModel ->
                                        if (hostModel.clientHost.isNotEmpty()) {
                                            NetWorkAddressConfig.putClientHost(hostModel.clientHost)
                                        }
                                        if (hostModel.gatewayHost.isNotEmpty()) {
                                            NetWorkAddressConfig.putGatewayHost(hostModel.gatewayHost)
                                        }
                                        // Called after the host writes, because fetchUserConfig
                                        // builds its Retrofit from activeGatewayHost at call time.
                                        fetchUserConfig()
                                    }
                                    break
                                }
                            }
                        }
                    } else {
                        RsLog.logDefault(
                            "获取host失败" + businessHostModelBaseResultModel?.status + businessHostModelBaseResultModel?.errorData
                        )
                        // The token header is logged only as "***" or empty; the user agent and
                        // identity are logged as they are.
                        RsLog.logDefault("获取host失败，失败信息" + businessHostModelBaseResultModel.toString() + "请求头token为" + (if (TextUtils.isEmpty(NetWorkHeaderConfig.getToken2())) "" else "***") + ",ua为" + NetWorkHeaderConfig.getUserAgent() + ",identity为" + NetWorkHeaderConfig.getIdentity())
                        fetchUserConfig()
                    }
                }
            })
    }

    /**
     * Loads the user for the SDK login from the current gateway host. Success completes the login
     * the same way the SMS path does. Failure toasts the server status, or a fallback message, and
     * logs the SDK out.
     */
    fun fetchUserConfig() {
        RsLog.logDefault("---------getUserConfig " + NetWorkAddressConfig.activeGatewayHost)
        val userConfigModelBaseResultModelCall = RetrofitManager.createDefaultRetrofit(
            NetWorkAddressConfig.activeGatewayHost
        )
            .create(ApiService::class.java)
            .getUserConfig()
        userConfigModelBaseResultModelCall.enqueue(object :
            CallbackAdapter<BaseResultModel<UserModel?>?>() {
            override fun onResponse(
                userConfigModelBaseResultModel: BaseResultModel<UserModel?>?,
                response: Response<BaseResultModel<UserModel?>?>?,
                throwable: Throwable?
            ) {
                super.onResponse(userConfigModelBaseResultModel, response, throwable)
                if (activity == null) return
                if (userConfigModelBaseResultModel != null && userConfigModelBaseResultModel.code == 0) {
                    RsLog.logDefault("获取userConfig成功")
                    ToastUtil.showShortToast("登录成功！")
                    // The returned model takes the SDK's token before loginUser stores it.
                    userConfigModelBaseResultModel.data?.token = RsLoginSdk.getToken()
                    SmsCodeInputFragment.loginUser(userConfigModelBaseResultModel.data)


                    //广播
                    val intentRefresh = Intent("android.intent.action.CART_BROADCAST")
                    intentRefresh.putExtra("data", "refresh")
                    // Broadcasts are sent only while a context exists; UserLoginEvent is posted in
                    // either case.
                    if (context != null) {
                        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intentRefresh)
                        requireContext().sendBroadcast(intentRefresh)
                    }

                    EventBus.getDefault().post(UserLoginEvent())
                } else {
                    RsLog.logDefault("获取userConfig失败，失败信息"
                            + userConfigModelBaseResultModel
                            + "请求头token为" + (if (TextUtils.isEmpty(NetWorkHeaderConfig.getToken2())) "" else "***") + ",ua为" + NetWorkHeaderConfig.getUserAgent() + ",identity为" + NetWorkHeaderConfig.getIdentity())
                    if (userConfigModelBaseResultModel != null) {
                        ToastUtil.showShortToast(userConfigModelBaseResultModel.status)
                    } else {
                        ToastUtil.showShortToast("获取失败，请重试")
                    }
                    // Logging the SDK out on failure leaves no half-finished third-party session.
                    RsLoginSdk.logOut()
                }
            }
        })
    }
}
