package com.lansaren.dimensionplus.mine.login.wechat

/**
 * What the WeChat phone-binding pages report to WechatBindViewModel.handleEvent.
 */
sealed class WechatBindUiEvent {
    data class PhoneInputChanged(val phone: String) : WechatBindUiEvent()

    data class RequestVerifyCode(val phone: String) : WechatBindUiEvent()

    data class VerifyCodeInputChanged(val code: String) : WechatBindUiEvent()

    data class ResendVerifyCode(val phone: String) : WechatBindUiEvent()

    /** Geetest verified the phone: bind with its result. */
    data class GTBind(val geetest: GeetestModel) : WechatBindUiEvent()

    /** The Geetest-verified phone is bound elsewhere and the user chose to bind it anyway. */
    data class GTForceBind(val geetest: GeetestModel) : WechatBindUiEvent()

    data class SmsCodeBind(val phoneOtp: PhoneOtpModel) : WechatBindUiEvent()

    data class SmsCodeForceBind(val phoneOtp: PhoneOtpModel) : WechatBindUiEvent()

    object GTAuthFailed : WechatBindUiEvent()

    object BackPressed : WechatBindUiEvent()
}
