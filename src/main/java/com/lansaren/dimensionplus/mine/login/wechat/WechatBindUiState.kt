package com.lansaren.dimensionplus.mine.login.wechat

/**
 * The pages and steps of the WeChat phone-binding flow, as WechatBindViewModel sets them and
 * WechatGTBindActivity and its fragments render them. States with data are plain classes, so a
 * repeated state (the same error twice) is emitted again.
 */
sealed class WechatBindUiState {
    object Idle : WechatBindUiState()

    /** Geetest one-tap authorization of the phone number is running. */
    object GTAuthorizing : WechatBindUiState()

    /** Manual phone entry. */
    object PhoneInputPage : WechatBindUiState()

    class SendingVerifyCode(val phone: String) : WechatBindUiState()

    class VerifyCodeSent(val phone: String) : WechatBindUiState()

    class SmsCodeInputPage(val phone: String) : WechatBindUiState()

    /** The bind request is on its way; [phone] is the text the loading dialog shows. */
    class CheckingBind(val phone: String) : WechatBindUiState()

    /** The phone verified by Geetest is bound to another WeChat account. */
    class CodeDisplayPageWithGT(val geetest: GeetestModel) : WechatBindUiState()

    /** The phone verified by SMS code is bound to another WeChat account. */
    class CodeDisplayPageWithPhone(val phoneOtp: PhoneOtpModel) : WechatBindUiState()

    object BindSuccess : WechatBindUiState()

    class Error(val message: String) : WechatBindUiState()
}
