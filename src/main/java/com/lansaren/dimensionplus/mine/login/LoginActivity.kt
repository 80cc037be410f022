/*
 * Runs the login, change-phone-number and cancel-account flows in one activity, choosing by the
 * key_extra string kept in loginMode and stacking fragments into pageContent on the back stack.
 * Other screens drive it through EventBus: a phone-input event or a cancel-account event pushes
 * the SMS-code step, and a user-login event ends the activity via the device guide. In login mode,
 * one-login either returns values sent to geetestLogin or hands off to RsLoginSdk, whose success
 * chains fetchBusinessHost and then fetchUserConfig. EventBus registration spans onCreate to
 * onDestroy, and a fresh start first clears the stored business host, region and access token.
 */
package com.lansaren.dimensionplus.mine.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.geetest.onelogin.OneLoginHelper
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.BaseResultModel
import com.lansaren.android.network.adapter.CallbackAdapter
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.BaseRsActivity
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.DeviceGuideActivity
import com.lansaren.dimensionplus.activity.SplashActivity
import com.lansaren.dimensionplus.event.CancelAccountEvent
import com.lansaren.dimensionplus.event.LoginExitEvent
import com.lansaren.dimensionplus.event.PhoneNumberInputEvent
import com.lansaren.dimensionplus.event.UserLoginEvent
import com.lansaren.dimensionplus.model.BusinessHostModel
import com.lansaren.dimensionplus.model.UserModel
import com.lansaren.dimensionplus.net.ApiService
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.net.RetrofitManager
import com.lansaren.dimensionplus.onelogin.RsAbstractOneLoginListener
import com.lansaren.dimensionplus.user.UserCenter
import com.lansaren.dimensionplus.utils.AppSettings
import com.calroto.android.sdk.LoginCallBack
import com.calroto.android.sdk.RsLoginSdk

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Response

class LoginActivity : BaseRsActivity() {
    /**
     * Defaults to login mode. onCreate replaces it with any non-empty key_extra value before
     * adding fragments, and onBackPressed branches on it.
     */
    private var loginMode = EXTRA_LOGIN

    override fun getLayoutId(): Int {
        return R.layout.layout_activity_login
    }

    /**
     * Passes the typed number and the event's own extra (the mode) to the SMS-code fragment as
     * string arguments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPhoneInputEvent(event: PhoneNumberInputEvent) {
        addFragment(
            SmsCodeInputFragment(),
            "smsCodeInput",
            mapOf(
                "phoneNumber" to event.getPhoneNumber(),
                KEY_EXTRA to event.getExtra()
            )
        )
    }

    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always show the toast, because the elapsed time exceeds 2000 ms.
     */
    private var lastBackPressTime: Long = 0
    /**
     * fragments.size counts the pages added through addFragment. At one or fewer in change-phone
     * or cancel mode, the activity finishes rather than popping its only page and leaving
     * pageContent empty.
     */
    override fun onBackPressed() {
        val fragments = supportFragmentManager.fragments
        when (loginMode) {
            EXTRA_CHANGE_PHONE_NUMBER -> {
                if (fragments.size <= 1) {
                    finish()
                } else {
                    super.onBackPressed()
                }
            }
            EXTRA_CANCEL_ACCOUNT -> {
                if (fragments.size <= 1) {
                    finish()
                } else {
                    super.onBackPressed()
                }
            }
            EXTRA_LOGIN -> {
                if (fragments.size > 1) {
                    super.onBackPressed()
                } else {
                    // An instance opened with the no-one-login flag, as by onSwitchClick or
                    // startActionWithoutOneLogin, closes on a single press with no double-press
                    // check.
                    if ("true" == intent.getStringExtra(KEY_LOGIN_WITHOUT_ONE_LOGIN)){
                        finish()
                        return
                    }
                    // Double press to exit: with presses at 10000 and 11500 the gap is 1500, which
                    // is 2000 or less, so the second press finishes. A press at 12500 after 10000
                    // only shows the toast again and resets the time.
                    val currentTimeMillis = System.currentTimeMillis()
                    if (currentTimeMillis - lastBackPressTime > 2000) {
                        ToastUtil.show(getString(R.string.make_sure_exit))
                        lastBackPressTime = currentTimeMillis
                    } else {
                        finish()
                        // Uses anim_bottom_in as the enter animation and no exit animation.
                        overridePendingTransition(R.anim.anim_bottom_in, 0)
                    }
                }
            }
        }
    }

    /**
     * The cancel flow has no number-entry step, so the stored user's phone is used, or an empty
     * string when there is no user model.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCancelAccount(cancelAccountEvent: CancelAccountEvent) {
        addFragment(
            SmsCodeInputFragment(),
            "smsCodeInput",
            mapOf(
                "phoneNumber" to (UserCenter.getInstance().userModel?.phone ?: ""),
                KEY_EXTRA to EXTRA_CANCEL_ACCOUNT
            )
        )
    }

    /**
     * Pushes manual phone entry, prefilled with the given number or an empty string.
     */
    private fun loginWithoutOneLoginAuth(phoneNumber: String?) {
        addFragment(
            PhoneNumberInputFragment(),
            "phoneNumberInput",
            mapOf(KEY_PHONE_NUMBER to (phoneNumber ?: ""))
        )
    }

    /**
     * The listener closes this activity on back, opens the third-party SDK login, reopens this
     * activity without one-login, or forwards the auth result to the gateway.
     */
    private fun loginWithOneLoginAuth() {
        RsOneLogin.requestToken(this, object : RsAbstractOneLoginListener() {
            override fun onBackClick() {
                super.onBackClick()
                finish()
            }

            override fun onThirdLoginClick() {
                super.onThirdLoginClick()
                // On success, the SDK login type is passed as a string in the authToken slot of
                // fetchBusinessHost, together with the region. Cancel and failure both call
                // RsLoginSdk.logOut.
                RsLoginSdk.showLogin(this@LoginActivity, object : LoginCallBack {
                    override fun onLoginSuccess(token: String, region: String?, type: Long) {
                        fetchBusinessHost(region, type.toString())
                    }

                    override fun onLoginCancel() {
                        RsLoginSdk.logOut()
                    }

                    override fun onLoginFail(resultCode: Int) {
                        ToastUtil.showToast("登录失败:$resultCode")
                        RsLoginSdk.logOut()
                    }

                })
            }

            override fun onSwitchClick() {
                super.onSwitchClick()
                // The new instance carries the no-one-login flag, so its onCreate shows only phone
                // entry and a single back press closes it.
                val intent = Intent(this@LoginActivity, LoginActivity::class.java)
                intent.putExtra(KEY_LOGIN_WITHOUT_ONE_LOGIN, "true")
                intent.putExtra(WITH_BACK, true)
                startActivity(intent)
                overridePendingTransition(0, R.anim.theme_slide_in_right)
            }

            override fun onLoginResult(
                processId: String, token: String, authCode: String
            ) {
                // Forwards processId, token and authCode in that order, which loginWithGeetest
                // receives as gtk, challenge and validate.
                loginWithGeetest(processId, token, authCode)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the restore check below, so a recreated activity still receives
        // events. onDestroy unregisters.
        EventBus.getDefault().register(this)

        // A missing or empty extra keeps the default login mode.
        intent.getStringExtra(KEY_EXTRA)?.let {
            if (!TextUtils.isEmpty(it)) {
                loginMode = it
            }
        }
        // On recreation the fragment manager restores the existing pages, so adding them again
        // would duplicate them. The host and token reset is skipped as well.
        if (savedInstanceState != null) {
            return
        }
        // A fresh start drops the stored business host, region and access token until
        // fetchBusinessHost stores new ones.
        NetWorkAddressConfig.clearBusinessHostAndRegion()
        RetrofitManager.clearAccessToken()
        when (loginMode) {
            EXTRA_CHANGE_PHONE_NUMBER -> {
                addFragment(
                    UpdatePhoneNumberFragment(),
                    "updatePhoneNumber",
                    mapOf(KEY_EXTRA to EXTRA_CHANGE_PHONE_NUMBER)
                )
            }

            EXTRA_CANCEL_ACCOUNT -> {
                addFragment(
                    CancelAccountFragment(),
                    "cancelAccount",
                    null
                )
            }

            EXTRA_LOGIN -> {

                // With the no-one-login flag, only phone entry is shown. Otherwise phone entry is
                // still added first, so it is in place beneath the requested one-login auth page.
                if (!TextUtils.isEmpty(intent.getStringExtra(KEY_LOGIN_WITHOUT_ONE_LOGIN))) {
                    loginWithoutOneLoginAuth(intent.getStringExtra(KEY_PHONE_NUMBER))
                } else {
                    loginWithoutOneLoginAuth(intent.getStringExtra(KEY_PHONE_NUMBER))
                    loginWithOneLoginAuth()
                }

            }
        }
    }


    override fun onDestroy() {
        // LoginExitEvent is posted before unregistering, whatever the mode or outcome.
        EventBus.getDefault().post(LoginExitEvent())
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Last step of the third-party path. It requests the user config from the gateway host, which
     * fetchBusinessHost may have just stored.
     */
    private fun fetchUserConfig() {
        val call =
            RetrofitManager.getRetrofit(NetWorkAddressConfig.getActiveGatewayHost())
                .create(ApiService::class.java)
                .userConfig
        call.enqueue(object : CallbackAdapter<BaseResultModel<UserModel>>() {
            override fun onResult(
                resultModel: BaseResultModel<UserModel>?,
                response: Response<BaseResultModel<UserModel>>?,
                throwable: Throwable?,
            ) {
                super.onResult(resultModel, response, throwable)
                // A response that arrives while the activity is finishing is dropped without
                // touching the UI or the SDK session.
                if (isFinishing || isDestroyed) {
                    //TODO 销毁了
                    return
                }
                if (resultModel != null && resultModel.code == 0) {
                    ToastUtil.showToast("登录成功！")
                    val userModel = resultModel.data
                    // The returned user's token is set from RsLoginSdk before the user is logged
                    // in through SmsCodeInputFragment.loginUser.
                    userModel?.token = RsLoginSdk.getToken()
                    SmsCodeInputFragment.loginUser(userModel)
                    // The same refresh intent goes out through LocalBroadcastManager and also as a
                    // regular broadcast.
                    val intent = Intent("android.intent.action.CART_BROADCAST")
                    intent.putExtra("data", "refresh")
                    LocalBroadcastManager.getInstance(this@LoginActivity).sendBroadcast(intent)
                    sendBroadcast(intent)
                    // onUserLoginEvent receives this on the main thread and finishes the activity.
                    EventBus.getDefault().post(UserLoginEvent())
                    OneLoginHelper.with().dismissAuthActivity()
                } else {
                    // A failure shows the server status, or a generic retry message when there is
                    // no result, and then logs the SDK out.
                    if (null != resultModel) {
                        ToastUtil.showToast(resultModel.status)
                    } else {
                        ToastUtil.showToast("获取失败，请重试")
                    }
                    RsLoginSdk.logOut()
                }
            }
        })
    }

    /**
     * 获取业务host
     */
    private fun fetchBusinessHost(region: String?, authToken: String?) {
        // Asks the active host for the region-to-host table, passing authToken.
        val call = RetrofitManager.getRetrofit(NetWorkAddressConfig.getActiveHost())
            .create(ApiService::class.java)
            .getBusinessHost(authToken)
        call.enqueue(object : CallbackAdapter<BaseResultModel<BusinessHostModel>>() {
            override fun onResult(
                domainBaseResultModel: BaseResultModel<BusinessHostModel>?,
                response: Response<BaseResultModel<BusinessHostModel>>?,
                throwable: Throwable?,
            ) {
                super.onResult(domainBaseResultModel, response, throwable)
                if (isFinishing || isDestroyed) {
                    //TODO 销毁了
                    return
                }
                if (domainBaseResultModel != null && domainBaseResultModel.code == 0) {
                    RsLog.info("获取host成功" + domainBaseResultModel.data)
                    // A null or empty region becomes the empty string, both when stored and when
                    // matched. For example, a null region selects the entry whose regionHost is
                    // empty.
                    var region = region
                    if (region == null || region.isEmpty()) {
                        region = ""
                    }
                    NetWorkAddressConfig.putRegion(region)
                    // The first matching entry wins, and later duplicates are ignored.
                    var target: BusinessHostModel.HostModel? = null
                    for (hostModel in domainBaseResultModel.data.domain) {
                        if (hostModel.regionHost == region) {
                            target = hostModel
                            break
                        }
                    }
                    // With no entry for the region, the chain stops here: loading stops, the SDK
                    // logs out and fetchUserConfig is not called.
                    if (target == null) {
                        ToastUtil.showToast("获取失败，请重试")
                        OneLoginHelper.with().stopLoading()
                        RsLoginSdk.logOut()
                        return
                    }
                    // Empty host strings are skipped rather than stored.
                    if (target.clientHost.isNotEmpty()) {
                        NetWorkAddressConfig.putClientHost(target.clientHost)
                    }
                    if (target.gatewayHost.isNotEmpty()) {
                        NetWorkAddressConfig.putGatewayHost(target.gatewayHost)
                    }
                    fetchUserConfig()
                } else {
                    RsLog.info("获取host失败" + domainBaseResultModel?.status)
                    fetchUserConfig()
                }
            }
        })
    }

    /**
     * 关闭一键登录授权页
     */
    private fun dismissOneLoginAuth() {
        OneLoginHelper.with().stopLoading()
        OneLoginHelper.with().dismissAuthActivity()
    }

    /**
     * Stores the user, closes the auth page, then posts UserLoginEvent so that onUserLoginEvent
     * finishes this activity.
     */
    private fun completeLogin(user: UserModel?) {
        UserCenter.getInstance().Login(user)
        OneLoginHelper.with().dismissAuthActivity()
        EventBus.getDefault().post(UserLoginEvent())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserLoginEvent(event: UserLoginEvent?) {
        // Marks the app logged in and sets RESULT_OK for the caller. finish runs only when
        // DeviceGuideActivity.chooseWithHistory invokes its callback.
        AppSettings.login()
        setResult(Activity.RESULT_OK)
        //到普通引导页
        DeviceGuideActivity.chooseWithHistory {
            finish()
        }
    }

    /**
     * 极验三件套登录
     */
    private fun loginWithGeetest(
        geeTestGtk: String,
        geetestChallenge: String,
        geetestValidate: String,
    ) {
        // geetestLogin takes challenge, gtk and validate in that order, which differs from this
        // method's parameter order.
        val call = RetrofitManager.getRetrofit(
            NetWorkAddressConfig.getActiveGatewayHost()
        )
            .create(ApiService::class.java)
            .geetestLogin(geetestChallenge, geeTestGtk, geetestValidate)
        call.enqueue(object : CallbackAdapter<BaseResultModel<UserModel>>() {
            override fun onResult(
                userBaseResult: BaseResultModel<UserModel>?,
                response: Response<BaseResultModel<UserModel>>?,
                throwable: Throwable?,
            ) {
                super.onResult(userBaseResult, response, throwable)
                // Success needs code 0 and non-null data. Code 6049 keeps the auth page open,
                // stopping only its loading and showing the status. Any other outcome, including a
                // null result, closes the auth page.
                if (userBaseResult != null && userBaseResult.data != null && userBaseResult.code == 0) {
                    completeLogin(userBaseResult.data)
                } else if (userBaseResult != null && userBaseResult.code == 6049) {
                    OneLoginHelper.with().stopLoading()
                    ToastUtil.show(userBaseResult.status)
                } else {
                    dismissOneLoginAuth()
                }
            }
        })
    }

    /**
     * Each page is added rather than replaced and is pushed on the back stack under alias, so
     * onBackPressed pops pages before finishing. Arguments are copied into a Bundle as strings,
     * and null arguments leave fragment.arguments unset.
     */
    private fun addFragment(
        fragment: Fragment,
        alias: String?,
        arguments: Map<String, String>?,
    ) {
        if (arguments != null) {
            val bundle = Bundle()
            arguments.forEach {
                bundle.putString(it.key, it.value)
            }
            fragment.arguments = bundle
        }
        supportFragmentManager.beginTransaction()
            .add(R.id.pageContent, fragment)
            .addToBackStack(alias)
            .commit()
    }

    companion object {
        /**
         * Intent extra keys, plus the three mode strings that loginMode is compared against.
         */
        private const val KEY_EXTRA = "key_extra"
        private const val KEY_LOGIN_WITHOUT_ONE_LOGIN = "key_login_without_one_login"
        private const val KEY_PHONE_NUMBER = "key_phone_number"
        private const val WITH_BACK = "WITH_BACK"
        private const val EXTRA_CHANGE_PHONE_NUMBER = "extra_change_phone_number"
        private const val EXTRA_CANCEL_ACCOUNT = "extra_cancel_account"
        private const val EXTRA_LOGIN = "extra_login"

        /**
         * Opens change-phone mode, where onCreate shows UpdatePhoneNumberFragment as the first
         * page.
         */
        @JvmStatic
        fun startChangePhoneNumber(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra(KEY_EXTRA, EXTRA_CHANGE_PHONE_NUMBER)
            context.startActivity(intent)
        }

        /**
         * Opens cancel mode, where onCreate shows CancelAccountFragment as the first page.
         */
        @JvmStatic
        fun startCancelAccount(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra(KEY_EXTRA, EXTRA_CANCEL_ACCOUNT)
            context.startActivity(intent)
        }

        /**
         * 登录
         * */
        @JvmStatic
        fun startAction(context: Context, callBack: LoginActionCallBack) {
            val intent = Intent(context, LoginActivity::class.java)
            context.startActivity(intent)
            callBack.onLoginResult(true, "")
        }

        /**
         * Skips one-login, so only phone entry is shown.
         */
        @JvmStatic
        fun startActionWithoutOneLogin(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra(KEY_LOGIN_WITHOUT_ONE_LOGIN, "true")
            context.startActivity(intent)
        }

        /**
         * The flags clear the task, leaving this login screen as its only activity, and the number
         * prefills phone entry.
         */
        @JvmStatic
        fun startActionWithoutOneLogin(context: Context, phoneNumber: String) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra(KEY_LOGIN_WITHOUT_ONE_LOGIN, "true")
            intent.putExtra(KEY_PHONE_NUMBER, phoneNumber)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                    Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        @JvmStatic
        fun startLogin(context: Context, phoneNumber: String) {
            context.startActivity(Intent(context, SplashActivity::class.java))
        }
    }
}
