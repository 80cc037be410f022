/*
 * Drives the flow that binds a WeChat authorization to a phone number. It stores the WeChat code,
 * then either starts RsOneLogin authorization or shows manual phone entry. It sends SMS codes with
 * a 60-second countdown and submits a login request that pairs the auth code with either geetest
 * or phone OTP data. The UI observes uiState and the countdown flow and reports actions through
 * handleEvent. Network callbacks write results back into _uiState, and a response carrying a token
 * logs the user into UserCenter.
 */
package com.lansaren.dimensionplus.mine.login.wechat

import android.os.CountDownTimer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.BaseResultModel
import com.lansaren.android.network.adapter.CallbackAdapter
import com.lansaren.dimensionplus.event.UserLoginEvent
import com.lansaren.dimensionplus.mine.login.RsOneLogin
import com.lansaren.dimensionplus.net.ApiService
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.net.RetrofitManager
import com.lansaren.dimensionplus.user.UserCenter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import retrofit2.Response

/**
 * 微信绑定手机流程 ViewModel
 * 管理微信绑定页面的所有状态和事件处理
 */
class WechatBindViewModel : ViewModel() {

    private val tag = "WechatBindViewModel"

    // UI状态流
    private val _uiState = MutableStateFlow<WechatBindUiState>(WechatBindUiState.Idle)
    /**
     * Read-only view of _uiState for the UI; only this class changes the state.
     */
    val uiState: StateFlow<WechatBindUiState> = _uiState.asStateFlow()

    // 微信授权码
    private var wechatCode: String = ""

    // 输入数据
    private var phoneNumber: String = ""
    private var verifyCode: String = ""

    // 倒计时状态
    private val _countdown = MutableStateFlow(0)
    /**
     * Kept so a new countdown can cancel the running one; it is null whenever no timer is active.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * 获取 countdown Flow，供 UI 层观察
     */
    val countdownState: StateFlow<Int> = _countdown.asStateFlow()

    /**
     * 清空验证码输入
     */
    fun clearVerifyCode() {
        verifyCode = ""
    }

    /**
     * 收到微信授权码
     */
    fun onWechatCodeReceived(wechatCode: String) {
        // 保存wx-app授权码,GT验证成功后一并发送给服务端
        this.wechatCode = wechatCode
        //如果存在OneLogin 则进行号码认证
        if (RsOneLogin.isOneLoginAvailable()) {
            // When RsOneLogin is unavailable the flow skips GTAuthorizing, and a GTAuthFailed
            // event later leads to the same PhoneInputPage.
            _uiState.value = WechatBindUiState.GTAuthorizing
        } else {
            _uiState.value = WechatBindUiState.PhoneInputPage
        }
    }

    /**
     * 处理UI事件
     */
    fun handleEvent(event: WechatBindUiEvent) {
        RsLog.I("$tag handleEvent: $event")
        when (event) {
            // 手机号输入页面 - 用户选择验证码登录
            is WechatBindUiEvent.RequestVerifyCode -> {
                requestVerifyCode(event.phone)
            }

            is WechatBindUiEvent.PhoneInputChanged -> {
                phoneNumber = event.phone
            }

            // 验证码输入页面 - 输入变化
            is WechatBindUiEvent.VerifyCodeInputChanged -> {
                verifyCode = event.code
            }

            is WechatBindUiEvent.ResendVerifyCode -> {
                resendVerifyCode(event.phone)
            }

            // 通极验 极验验证通过，调用登录接口
            is WechatBindUiEvent.GTBind -> {
                // On the geetest path the phone is identified by the geetest payload rather than a
                // typed number, so phoneOtp stays null.
                performWechatLogin(phoneType = "geetest", geetest = event.geetest)
            }

            // 通极验 登录后,极验验证冲突，强绑
            is WechatBindUiEvent.GTForceBind -> {
                // forceBind only sets force=true on the request; every other field is built as in
                // the normal GTBind case.
                performWechatLogin(phoneType = "geetest", geetest = event.geetest, forceBind = true)
            }

            // 短信验证 短信验证登录
            is WechatBindUiEvent.SmsCodeBind -> {
                performWechatLogin(phoneType = "phone_otp", phoneOtp = event.phoneOtp)
            }

            // 短信验证 登录后,短信验证冲突，强绑
            is WechatBindUiEvent.SmsCodeForceBind -> {
                performWechatLogin(
                    phoneType = "phone_otp", phoneOtp = event.phoneOtp, forceBind = true
                )
            }

            // 通极验 返回手机号输入页
            is WechatBindUiEvent.GTAuthFailed -> {
                _uiState.value = WechatBindUiState.PhoneInputPage
            }

            // 返回事件在此不处理
            is WechatBindUiEvent.BackPressed -> {
            }
        }
    }

    /**
     * 请求验证码
     */
    fun requestVerifyCode(phone: String) {
        phoneNumber = phone
        // The state is set before the network call so the UI can show a sending state while the
        // request is in flight.
        _uiState.value = WechatBindUiState.SendingVerifyCode(phone)

        // The request is enqueued with a callback, so the try/catch only covers building the
        // service and enqueuing; failures delivered to onResult go through the code check below.
        viewModelScope.launch {
            try {
                val apiService =
                    RetrofitManager.getRetrofit(NetWorkAddressConfig.getBaseUrl()).create(ApiService::class.java)

                apiService.getVerify(phone, "sms").enqueue(object : CallbackAdapter<BaseResultModel<Any?>>() {
                    override fun onResult(
                        response: BaseResultModel<Any?>?,
                        retrofitResponse: Response<BaseResultModel<Any?>>?,
                        t: Throwable?
                    ) {
                        // A null response, as on a transport failure, gives a null code rather
                        // than 0 and falls into the error branch; the Throwable t is not
                        // inspected.
                        if (response?.code == 0) {
                            _uiState.value = WechatBindUiState.VerifyCodeSent(phone)
                            // StateFlow keeps only its latest value, so a collector that has not
                            // run between these two writes sees only SmsCodeInputPage.
                            _uiState.value = WechatBindUiState.SmsCodeInputPage(phone)
                            startCountdown(60)
                        } else {
                            _uiState.value = WechatBindUiState.Error("验证码获取失败")
                        }
                    }
                })
            } catch (e: Exception) {
                RsLog.I("$tag requestVerifyCode error: ${e.message}")
                _uiState.value = WechatBindUiState.Error("验证码获取失败")
            }
        }
    }

    /**
     * 重发验证码
     */
    fun resendVerifyCode(phone: String) {
        // This repeats the full request; startCountdown cancels the previous timer, so a resend
        // restarts the count at 60.
        requestVerifyCode(phone)
    }

    /**
     * 开始倒计时
     */
    private fun startCountdown(seconds: Int) {
        // Cancelling first stops two timers from writing _countdown at once when a code is
        // requested again.
        countDownTimer?.cancel()
        // The full value is set immediately so the UI shows it before the first tick arrives.
        _countdown.value = seconds
        // Seconds are converted to milliseconds, for example 60 gives 60000 ms with a tick every
        // 1000 ms.
        countDownTimer = object : CountDownTimer(seconds * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so a tick with 59987 ms left shows 59.
                val remainingSeconds = (millisUntilFinished / 1000).toInt()
                _countdown.value = remainingSeconds
            }

            override fun onFinish() {
                // The last tick can still leave a value of 1 or more, so the count is reset to 0
                // explicitly here.
                _countdown.value = 0
                countDownTimer = null
            }
        }.apply {
            start()
        }
    }

    /**
     * 取消倒计时
     */
    fun cancelCountdown() {
        // If no timer is running, the ?. call skips the cancel and only the reset to 0 takes
        // effect.
        countDownTimer?.cancel()
        countDownTimer = null
        _countdown.value = 0
    }

    /**
     * 调用微信登录接口
     * @param phoneType 手机登录类型: "geetest" 或 "phone_otp"
     * @param geetest 极验验证信息 (geetest 类型时使用)
     * @param phoneOtp 验证码信息 (phone_otp 类型时使用)
     * @param forceBind 是否强制绑定
     */
    private fun performWechatLogin(
        phoneType: String,
        phoneOtp: PhoneOtpModel? = null,
        geetest: GeetestModel? = null,
        forceBind: Boolean = false
    ) {
        // The UI enters CheckingBind until handleWechatLoginResult sets the outcome.
        _uiState.value = WechatBindUiState.CheckingBind("绑定中")
        viewModelScope.launch {
            try {
                // authCode reads the wechatCode saved by onWechatCodeReceived, so that call must
                // come before any bind event.
                val request = WechatLoginRequestModel(
                    type = "wx-app",
                    code = wechatCode,
                    phoneType = phoneType,
                    phoneOtp = phoneOtp,
                    geetest = geetest,
                    forceBind = forceBind
                )
                val apiService =
                    RetrofitManager.getRetrofit(NetWorkAddressConfig.getBaseUrl()).create(ApiService::class.java)
                apiService.wechatLogin(request).enqueue(object :
                    CallbackAdapter<BaseResultModel<WechatLoginResultModel>>() {
                    override fun onResult(
                        response: BaseResultModel<WechatLoginResultModel>?,
                        retrofitResponse: Response<BaseResultModel<WechatLoginResultModel>>?,
                        t: Throwable?
                    ) {
                        super.onResult(response, retrofitResponse, t)
                        // phoneOtp and geetest are passed through so the result handler knows
                        // which verification path produced this response.
                        handleWechatLoginResult(response, phoneOtp, geetest)
                    }
                })
            } catch (e: Exception) {
                RsLog.I("$tag performWechatLogin error: ${e.message}")
                _uiState.value = WechatBindUiState.Error("绑定失败: ${e.message}")
            }
        }
    }

    /**
     * 处理微信登录结果
     */
    private fun handleWechatLoginResult(
        result: BaseResultModel<WechatLoginResultModel>?,
        phoneOtp: PhoneOtpModel?,
        geetest: GeetestModel?
    ) {
        // Success needs both code 0 and non-null data; a null result, any other code, or missing
        // data goes to the else branch.
        if (result?.code == 0 && result.data != null) {
            val loginResult = result.data
            // token为空
            if (loginResult.token.isNullOrEmpty()) {
                // A null phoneIsBind counts as not bound, because only an explicit true takes this
                // branch.
                if (loginResult.phoneIsBind == true) {
                    // 手机账号已绑定，跳验证码页面
                    if (geetest != null) {
                        // Geetest is checked first, but handleEvent only ever fills one of geetest
                        // and phoneOtp, so the order does not change the outcome.
                        _uiState.value = WechatBindUiState.CodeDisplayPageWithGT(geetest)
                    } else if (phoneOtp != null) {
                        _uiState.value = WechatBindUiState.CodeDisplayPageWithPhone(phoneOtp)
                    } else {
                        _uiState.value = WechatBindUiState.Error(result.status)
                    }
                } else {
                    // 手机账号未绑定，跳验证码输入页面
                    if (phoneOtp?.phone != null) {
                        // On the geetest path phoneOtp is null, so an unbound phone ends in Error
                        // with the server status instead of the SMS page.
                        _uiState.value = WechatBindUiState.SmsCodeInputPage(phoneOtp.phone)
                    } else {
                        _uiState.value = WechatBindUiState.Error(result.status)
                    }
                }
                return
            }
            // 微信绑定成功，保存用户
            RsLog.I("$tag 微信绑定成功")
            // The token is copied onto the user before it is handed to UserCenter; with no
            // userModel the login step is skipped, but the event and BindSuccess still follow.
            loginResult.getUserModel()?.let { user ->
                user.token = loginResult.token
                UserCenter.getInstance().Login(user)
            }
            EventBus.getDefault().post(UserLoginEvent())
            _uiState.value = WechatBindUiState.BindSuccess
        } else {
            // With phone OTP data present, every failure is shown as a wrong verification code,
            // whatever status the server returned.
            RsLog.I("$tag 微信绑定失败: ${result?.status}")
            // 区分验证码错误和其他错误
            if (phoneOtp?.phone != null) {
                // 手机验证码绑定场景：验证码错误提示
                _uiState.value = WechatBindUiState.Error("验证码错误，请输入正确的验证码")
            } else {
                // 其他场景，使用服务端返回的错误信息
                _uiState.value = WechatBindUiState.Error(result?.status ?: "绑定失败")
            }
        }
    }

    /**
     * Cancelling here stops the CountDownTimer from outliving the ViewModel and writing to
     * _countdown after it is cleared.
     */
    public override fun onCleared() {
        super.onCleared()
        cancelCountdown()
    }
}
