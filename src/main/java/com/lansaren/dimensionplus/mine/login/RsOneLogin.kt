/*
 * Wraps the OneLogin SDK as a single shared object. init sets it up once and subscribes to
 * EventBus. requestToken opens the SDK's authorization page, styled by buildThemeConfig, and
 * passes the SDK's callbacks on to an RsAbstractOneLoginListener. isOneLoginAvailable reports
 * whether a usable pre-fetched token exists. All SDK state is reached through
 * OneLoginHelper.with(), and isOneLoginAvailable returns false until init has run. After a
 * LogoutEvent, or a NetChangeEvent that reports a connection, register(appId) is called again
 * whenever that check fails, using the appId stored by init.
 */
package com.lansaren.dimensionplus.mine.login

import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.geetest.onelogin.OneLoginHelper
import com.geetest.onelogin.config.AuthRegisterViewConfig
import com.geetest.onelogin.config.OneLoginThemeConfig
import com.geetest.onelogin.config.UserInterfaceStyle
import com.geetest.onelogin.listener.AbstractOneLoginListener
import com.lansaren.android.Debug
import com.lansaren.android.dpToPx
import com.lansaren.android.dpToPxInt
import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.DisplayUtil
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.event.LogoutEvent
import com.lansaren.dimensionplus.event.NetChangeEvent
import com.lansaren.dimensionplus.model.AppConfigManager
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.onelogin.RsAbstractOneLoginListener
import com.lansaren.dimensionplus.utils.DigHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

object RsOneLogin {
    private val TAG = "RsOneLogin"
    /**
     * Guards init against running twice and is the first check in isOneLoginAvailable; nothing
     * resets it.
     */
    private var initialized = false
    /**
     * Read from the app config in init and stays empty when that config or its OneLogin entry is
     * absent; the event handlers reuse it for register.
     */
    private var appId = ""

    /**
     * Checks in order that init ran, that SDK init succeeded, that the pre-fetch succeeded, that
     * the access code has not expired and that the pre-fetch finished. The first failed check logs
     * its reason and returns false; otherwise the result is isPreGetTokenResultValidate.
     */
    fun isOneLoginAvailable(): Boolean {
        // Logged before any check, so the validity flag shows up even when an earlier check fails.
        RsLog.logDefault("%s available: isPreGetTokenResultValidate=${OneLoginHelper.with().isPreGetTokenResultValidate}", TAG)
        if (!initialized) {
            RsLog.logDefault("%s available: hasInit=false", TAG)
            return false
        }
        if (!OneLoginHelper.with().isInitSuccess()) {
            RsLog.logDefault("%s available: isInitSuccess=false", TAG)
            return false
        }
        if (!OneLoginHelper.with().isPreGetTokenSuccess()) {
            RsLog.logDefault("%s available: isPreGetTokenSuccess=false", TAG)
            return false
        }
        if (OneLoginHelper.with().isAccessCodeExpired()) {
            RsLog.logDefault("%s available: isAccessCodeExpired=true", TAG)
            return false
        }
        if (!OneLoginHelper.with().isPreGetTokenComplete()) {
            RsLog.logDefault("%s available: isPreGetTokenComplete=false", TAG)
            return false
        }
        return OneLoginHelper.with().isPreGetTokenResultValidate()
    }

    fun init(context: Application) {
        if (initialized) {
            return
        }
        RsLog.logDefault("%s init", TAG)
        appId = AppConfigManager.appConfig?.ongLogin?.appId ?: ""
        // Registered before the SDK calls, so logout and network events can trigger a new
        // register(appId). The initialized guard keeps this to one registration, since EventBus
        // rejects registering the same subscriber twice.
        EventBus.getDefault().register(this)
        // SDK logging follows RsLog's setting, and register runs right after init with the same
        // appId.
        OneLoginHelper.with()
            .setLogEnable(RsLog.isEnabled())
            .init(context, appId)
            .register(appId)
        initialized = true
    }

    /**
     * Builds a new theme for the authorization page. As a side effect it adds custom views to the
     * shared OneLoginHelper under the key phoneLogin and, when the third-party switch is on,
     * thirdLogin; both send their clicks to the given listener.
     */
    fun buildThemeConfig(
        activity: Activity,
        rsAbstractOneLoginListener: RsAbstractOneLoginListener
    ): OneLoginThemeConfig {
        val landscapeBuilder = OneLoginThemeConfig.Builder()
        landscapeBuilder.setStatusBar(
            Color.BLACK,
            UserInterfaceStyle.LIGHT,
            true
        )

        landscapeBuilder.setAuthNavReturnImgView(
            "onelogin_back",
            28,
            28,
            false,
            12
        )
        landscapeBuilder.setAuthNavTextView(
            "",
            0,
            0,
            false,
            "服务条款",
            Color.WHITE,
            17
        )
        landscapeBuilder.setAuthNavLayout(
            Color.parseColor("#ffffff"),
            50,
            true,
            false
        )
        landscapeBuilder.setAuthBgVideoUri("android.resource://" + activity.packageName + "/" + R.raw.onelogin_authvideo)
        landscapeBuilder.setLogoImgView(
            "onelogin_icon",
            140,
            36,
            false,
            154,
            0,
            0
        )
        landscapeBuilder.setNumberView(
            Color.parseColor("#FFFFFFFF"),
            30,
            0,
            254,
            0
        )
        landscapeBuilder.setSlogan(false)
        landscapeBuilder.setSwitchView(
            "",
            Color.parseColor("#ffffff"),
            12,
            true,
            0,
            0,
            0
        )
        landscapeBuilder.setLogBtnTextView(
            "本机号码一键登录",
            Color.parseColor("#ffffff"),
            18
        )
        // The button width is the screen width in dp minus 94, so a 360dp-wide screen gives a
        // 266dp button. The privacy block set up below uses the same width.
        landscapeBuilder.setLogBtnLayout(
            "theme_button_drawable24",
            "theme_button_drawable27",
            (DisplayUtil.px2dp(activity, DisplayUtil.getScreenWidth(activity).toFloat()) - 94).toInt(),
            52,
            0,
            184,
            0
        )

        val mPhoneLoginView = ImageView(activity)
        mPhoneLoginView.setOnClickListener {
            rsAbstractOneLoginListener.onPhoneLoginClick()
        }
        mPhoneLoginView.setImageResource(R.drawable.ic_other_phone_login)
        val phoneLayoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        phoneLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        // Screen width in dp, used to place both side icons symmetrically.
        var btnWidth = DisplayUtil.px2dp(activity, DisplayUtil.getScreenWidth(activity).toFloat())
        // The margin is half the width, less 47dp, halved, less 24dp, plus 47dp. With 1px per dp
        // on a 360dp screen: (180 - 47) / 2 - 24 + 47 = 89.5, truncated to 89.
        phoneLayoutParams.rightMargin =
            ((dpToPx(btnWidth) / 2 - dpToPxInt(47)) / 2 - dpToPxInt(24) + dpToPxInt(47)).toInt()
        phoneLayoutParams.bottomMargin = dpToPxInt(88)
        phoneLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        phoneLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        mPhoneLoginView.setLayoutParams(phoneLayoutParams)
        val phoneLoginViewConfig = AuthRegisterViewConfig.Builder()
            .setView(mPhoneLoginView)
            .setCustomInterface {
                rsAbstractOneLoginListener.onPhoneLoginClick()
            }
            .setRootViewId(0)
            .build()
        OneLoginHelper.with().addOneLoginRegisterViewConfig("phoneLogin", phoneLoginViewConfig)


        // The third-party icon is added only when the switch is exactly true, so a missing config
        // or switch leaves it out. It mirrors the phone icon from the left edge with the same
        // margins.
        if (AppConfigManager.appConfig?.switchConfig?.thirdPartyLogin == true) {
            val mThirdLoginView = ImageView(activity)
            mThirdLoginView.setImageResource(R.drawable.ic_company_login)
            val thirdLayoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            thirdLayoutParams.leftMargin =
                ((dpToPx(btnWidth) / 2 - dpToPxInt(47)) / 2 - dpToPxInt(24) + dpToPxInt(47)).toInt()
            thirdLayoutParams.bottomMargin = dpToPxInt(88)
            thirdLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
            thirdLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
            mThirdLoginView.setLayoutParams(thirdLayoutParams)

            val thirdLoginViewConfig = AuthRegisterViewConfig.Builder()
                .setView(mThirdLoginView)
                .setCustomInterface {
                    rsAbstractOneLoginListener.onThirdLoginClick()
                }
                .setRootViewId(0)
                .build()
            OneLoginHelper.with().addOneLoginRegisterViewConfig("thirdLogin", thirdLoginViewConfig)
        }

        landscapeBuilder.setPrivacyUnCheckedToastText("请阅读并同意示例与运营商协议")
        landscapeBuilder.setPrivacyCheckBox(
            "ic_uncheck_1",
            "ic_check_1",
            false,
            14,
            14
        )
        landscapeBuilder.setPrivacyClauseView(
            Color.parseColor("#99FFFFFF"),
            Color.parseColor("#FFFFFFFF"),
            11
        )
        // The privacy-policy and service-agreement titles come from string resources, and each
        // links to a URL taken from NetWorkAddressConfig.
        landscapeBuilder.setPrivacyClauseText(
            "",
            "",
            activity.getString(R.string.lansaren_user_privacy_underline),
            NetWorkAddressConfig.getPolicyUrl(),
            activity.getString(R.string.lansaren_user_service_greement_underline),
            NetWorkAddressConfig.getAgreementUrl()
        )
        landscapeBuilder.setPrivacyTextView(
            "已阅读并同意 ",
            " 和 ",
            " 以及 ",
            ""
        )
        landscapeBuilder.setPrivacyLayout(
            (DisplayUtil.px2dp(activity, DisplayUtil.getScreenWidth(activity).toFloat()) - 94).toInt(),
            0,
            25,
            0,
            true
        )

        return landscapeBuilder.build()
    }

    //获取token
    fun requestToken(
        context: Activity,
        rsAbstractOneLoginListener: RsAbstractOneLoginListener,
    ) {
        // Start time for the report sent when the SDK's authorization activity is created, so the
        // reported value is the delay from this call to page creation.
        val reportPageStartTime = System.currentTimeMillis()
        // The theme is rebuilt on every request, which also adds the custom views to the helper
        // again.
        OneLoginHelper.with().requestToken(
            buildThemeConfig(context, rsAbstractOneLoginListener),
            object : AbstractOneLoginListener() {
                override fun onAuthActivityCreate(activity: Activity?) {
                    super.onAuthActivityCreate(activity)
                    rsAbstractOneLoginListener.onAuthActivityCreated(activity)
                    DigHelper.getInstance().reportExtremeLogin(
                        System.currentTimeMillis() - reportPageStartTime,
                        true
                    )
                }

                override fun onBackButtonClick() {
                    super.onBackButtonClick()
                    rsAbstractOneLoginListener.onBackClick()
                }

                override fun onLoginButtonClick() {
                    super.onLoginButtonClick()
                    rsAbstractOneLoginListener.onLoginClick()
                }

                override fun onLoginLoading() {
                    super.onLoginLoading()
                    rsAbstractOneLoginListener.onLoginLoading()
                }

                // A status other than 200 is logged and reported as a failed login with duration
                // 0, and the listener gets no result. On 200, process_id and token are required,
                // while authcode becomes an empty string when absent because optString is used.
                override fun onResult(jsonObject: JSONObject) {
                    try {
                        if (jsonObject.getInt("status") != 200) {
                            RsLog.logDefault("onelogin result %s", jsonObject.toString())
                            DigHelper.getInstance().reportExtremeLogin(0, false)
                            return
                        }
                        rsAbstractOneLoginListener.onLoginResult(
                            jsonObject.getString("process_id"),
                            jsonObject.getString("token"),
                            jsonObject.optString("authcode"),
                        )
                    } catch (e: JSONException) {
                        Debug.printStackTrace(e)
                        RsLog.logDefault(
                            e.toString(),
                            "onelogin result %s",
                            jsonObject.toString()
                        )
                    }
                }

                override fun onSwitchButtonClick() {
                    super.onSwitchButtonClick()
                    rsAbstractOneLoginListener.onSwitchClick()
                }
            }
        )
    }

    /**
     * Runs on the main thread. After logout it registers again only when no usable pre-fetched
     * token is present, so a still-valid one is kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEvent(logoutEvent: LogoutEvent) {
        if (!isOneLoginAvailable()) {
            RsLog.logDefault("%s onLogoutEvent to register", TAG)
            OneLoginHelper.with().register(appId)
        }
    }

    /**
     * Registers again when the network comes back and the availability check fails; disconnect
     * events do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetStatusChange(netChangeEvent: NetChangeEvent) {
        if (!isOneLoginAvailable() && netChangeEvent.isConnected) {
            RsLog.logDefault("%s netAvailable to register", TAG)
            OneLoginHelper.with().register(appId)
        }
    }
}
