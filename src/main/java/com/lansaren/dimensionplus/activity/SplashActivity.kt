/*
 * Runs the launch screen. On Android 12 and later it holds the platform splash, asks for privacy
 * consent when needed, then either loads a splash ad or passes an incoming deep link to
 * SplashViewModel. The view model's observed streams drive the rest: error shows a dialog, jump
 * navigates, capturing offers a confirm dialog, and splashResult shows the ad with a countdown or
 * goes straight to the main route. On the first creation in a process it also installs a TheRouter
 * replace interceptor that later decides, for each route, whether to keep it or redirect to login
 * or device guide. onDestroy stops the ad timer and unregisters from EventBus.
 */
package com.lansaren.dimensionplus.activity

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.bumptech.glide.Glide
import com.ke.common.mobiledataprivacycompliance.MobileDataPrivacyComplianceManager
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.permission.PermissionManager
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.showView
import com.lansaren.android.structure.getActivityModuleScope
import com.lansaren.android.structure.observeInActivity
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.ui.dialog.RsUiCommonBottomLightDialog2
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.Timer
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.App
import com.lansaren.dimensionplus.BaseRsActivity
import com.lansaren.dimensionplus.CommonIniter
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.event.LoginExitEvent
import com.lansaren.dimensionplus.mine.AccountVModel
import com.lansaren.dimensionplus.mine.login.LoginActivity
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.offline.OfflineManager
import com.lansaren.dimensionplus.user.UserCenter
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.dimensionplus.view.PrivacyPolicyDialog
import com.lansaren.dimensionplus.vmodel.SplashViewModel
import com.ellario.android.viewmodel.ShootGuideVModel
import com.calroto.android.commonutils.SafeClickListener
import com.therouter.TheRouter
import com.therouter.router.Navigator
import com.therouter.router.RouteItem
import com.therouter.router.addRouterReplaceInterceptor
import com.therouter.router.interceptor.RouterReplaceInterceptor
import com.therouter.router.matchRouteMapForClassName
import com.therouter.router.matchRouteMap
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Entry activity that coordinates consent, deep links, the splash ad and the global route
 * interceptor; the view model does the loading and this class reacts to its results.
 */
class SplashActivity : BaseRsActivity() {

    // ViewModel 通过 ModuleScope 构造，并绑定 ViewModelStore 与 CommonViewModel
    private val splashViewModel: SplashViewModel by ViewModelLazy(
        SplashViewModel::class,
        { viewModelStore },
        {
            object : ViewModelProvider.Factory {
                /**
                 * SplashViewModel must expose a public constructor taking one ModuleScope plus
                 * public bindStore and bindCommonViewModel methods, because they are looked up by
                 * reflection; only instantiation and access errors are rewrapped, so other
                 * reflective exceptions pass through as thrown.
                 */
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val model = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(this@SplashActivity.getActivityModuleScope())
                        modelClass.getMethod("bindStore", ViewModelStore::class.java).invoke(model, viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                            .invoke(model, commonViewModel)
                        return model
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        }
    )

    /**
     * Set only on Android 12 and later, so below that every setKeepOnScreenCondition call through
     * ?. does nothing.
     */
    private var splashScreen: SplashScreen? = null

    /**
     * Held in a field only so onDestroy can stop a running countdown after the activity is gone.
     */
    private var adTimer: Timer? = null

    companion object {
        /**
         * Lives in the companion, so it survives activity recreation and keeps the interceptor
         * from being registered twice in one process.
         */
        private var replaceInterceptorAdded = false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // installSplashScreen must run before super.onCreate. The keep condition then holds
            // the system splash until the ad result or a dialog releases it.
            splashScreen = installSplashScreen()
            super.onCreate(savedInstanceState)
            splashScreen?.setKeepOnScreenCondition { true }
        } else {
            super.onCreate(savedInstanceState)
        }
        EventBus.getDefault().register(this)
        SplashManager.refreshSplashBanner()
        // 如果没有登录，则不允许跳转路由，改为跳转登录
        if (!replaceInterceptorAdded) {
        replaceInterceptorAdded = true
        // Checks run in a fixed order: offline mode passes every route unchanged, then a missing
        // login or an expired token logs out and redirects to login, then identity and the guide
        // flag decide between the requested route and the device guide.
        addRouterReplaceInterceptor(object : RouterReplaceInterceptor() {
            override fun replace(cardItem: RouteItem?): RouteItem? {

                /* ------------------判断是否离线 start------------------ */

                if (OfflineManager.offlineMode) {
                    return cardItem
                }

                /* ------------------判断是否离线 end------------------ */

                /* ------------------判断是否有登录 start------------------ */

                // 如果没有登录则跳登录
                if (!UserCenter.getInstance().isLogin) {
                    UserCenter.getInstance().logout()
                    return matchRouteMap("lansaren://path/login")
                }
                // 登录状态过期，统一重新登录
                if (UserCenter.getInstance().isTokenOutDate) {
                    UserCenter.getInstance().logout()
                    ToastUtil.showDialogToast(RsBase.application.getString(R.string.rs_text_login_status_error))
                    return matchRouteMap("lansaren://path/login")
                }

                /* ------------------判断是否有登录 end------------------ */

                /* ------------------判断是否有设备 start------------------ */

                if (!TextUtils.equals(UserCenter.getInstance().userModel?.identity, "LITE") && !TextUtils.equals(UserCenter.getInstance().userModel?.identity, "") && !ShootGuideVModel.isFirstShowBanner()) {
                    // 进入主页时按需刷新 token
                    if (cardItem?.path == "lansaren://path/main" && UserCenter.getInstance().isNeedRefreshToken) {
                        RsLog.d("------------refresh token")
                        UserCenter.getInstance().refreshToken()
                    }
                    return cardItem
                }

                /* ------------------判断是否有设备 end------------------ */

                // LITE 用户、无身份用户或首次展示引导时，跳转到设备引导页
                return matchRouteMap("lansaren://path/deviceGuide")?.apply {
                    addParams("START_MODE", DeviceGuideActivity.StartMode.CHOOSE_WITH_DEFAULT.value)
                }
            }
        })
        }

        showPrivacyPolicy()

        AccountVModel.applyUserModel(UserCenter.getInstance().userModel)

        // The error payload is a map read by key; any missing key yields null and the dialog omits
        // that part.
        observeInActivity(splashViewModel.error) {
            showJumpErrorDialog(
                it["title"],
                it["desc"],
                it["confirm"],
                it["cancel"]
            )
        }

        observeInActivity(splashViewModel.jump) { navigator ->
            navigateAfterSplash(navigator)
        }

        observeInActivity(splashViewModel.capturing) { path ->
            navigatorCapturing(path)
        }

        observeInActivity(splashViewModel.splashResult) {
            if (it != null) {
                // onlyRetrieveFromCache means this load only uses an image already in Glide's
                // cache and does not fetch it here.
                Glide.with(this@SplashActivity).load(it.picUrl).onlyRetrieveFromCache(true).into(findViewById<ImageView>(R.id.iv_ad))
                splashScreen?.setKeepOnScreenCondition { false }
                // With count starting at 3, the ticks show 3S, 2S and 1S; after the third tick
                // count is 0, so the main route opens and the activity finishes.
                var count = 3
                val timer = Timer(1000L)
                adTimer = timer
                timer.setCallback(object : Timer.Callback {
                    override fun onTick() {
                        findViewById<TextView>(R.id.tv_skip).text = RsBase.application.getString(R.string.rs_text_skip) + " " + count + "S"
                        count--
                        if (count <= 0) {
                            TheRouter.build("lansaren://path/main").navigation(RsBase.application)
                            timer.stop()
                            finish()
                        }
                    }
                })
                // The ad and skip listeners capture this timer, so stopping it on click prevents a
                // later tick from navigating a second time.
                findViewById<ImageView>(R.id.iv_ad).setOnClickListener(object : SafeClickListener() {
                    override fun onSafeClick(view: View) {
                        // A blank jumpUrl makes an ad tap do nothing, leaving the countdown
                        // running; otherwise main opens first and the web view opens on top of it.
                        if (!it.jumpUrl.isNullOrBlank()) {
                            TheRouter.build("lansaren://path/main").navigation(this@SplashActivity)
                            WebViewActivity.startWebViewActivity(RsBase.application, it.jumpUrl, "", false)
                            timer.stop()
                            finish()
                        }
                    }

                })
                findViewById<TextView>(R.id.tv_skip).showView()
                findViewById<TextView>(R.id.tv_skip).setOnClickListener(object : SafeClickListener() {
                    override fun onSafeClick(view: View) {
                        TheRouter.build("lansaren://path/main").navigation(this@SplashActivity)
                        timer.stop()
                        finish()
                    }
                })
                timer.start()
            } else {
                // A null result means there is no ad to show, so the app goes straight to the main
                // route.
                TheRouter.build("lansaren://path/main").navigation(this@SplashActivity)
                finish()
            }
        }

    }

    /**
     * 唤醒时若任务栈顶已有页面，则回到该页面；否则按传入的路由跳转
     */
    private fun navigateAfterSplash(navigator: Navigator) {
        // Reads the class of the top activity in the app's first task and maps it back to a route
        // path; the result is null when there is no task or no route is registered for that class.
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val topActivity = activityManager.appTasks.firstOrNull()?.taskInfo?.topActivity?.className?.let {
            matchRouteMapForClassName(it)
        }?.firstOrNull()?.path

        val action = navigator.extras.getString("action_type")
        // A wake_up launch returns to the page already on top instead of the route carried by the
        // navigator; any other action, or no known top page, follows the navigator.
        if (action == "wake_up" && topActivity != null) {
            finish()
            Navigator(topActivity).navigation(this)
        } else {
            navigator.navigation(this@SplashActivity)
            finish()
        }
    }

    private fun navigatorCapturing(path: String) {
        splashScreen?.setKeepOnScreenCondition { false }
        val title = getString(R.string.rs_text_third_jump_capture_fail_title)
        val btnCancel = getString(R.string.rs_text_third_jump_network_error_out)
        val btnConfirm = getString(R.string.rs_text_third_jump_capture_fail_stay_lansaren)
        // Both buttons report the click with the title, label and incoming link before acting;
        // only confirm goes on to open the path.
        val dialog = RsUiCommonBottomLightDialog2(this).withTitle(title).withDesc(getString(R.string.rs_text_third_jump_capture_fail_content)).withCancelButton(btnCancel) {
            DigHelper.getInstance().reportThirdPartyJumpClick(title, btnCancel, intent.dataString)
            finish()
        }.withConfirmButton(btnConfirm) {
            DigHelper.getInstance().reportThirdPartyJumpClick(title, btnConfirm, intent.dataString)
            finish()
            Navigator(path).navigation(this)
        }.withGravity(Gravity.CENTER)
        dialog.show3()
        DigHelper.getInstance().reportThirdPartyJumpCheck(title, intent.dataString)
    }

    private fun handleDeepLink() {
        DigHelper.getInstance().reportAppLaunch(App.channel)
        CommonIniter.initCommon(applicationContext)
        // There are three cases: no link loads the ad, a link without login shows a notice and
        // opens main, and a link with login is handed to the view model.
        if (intent.dataString == null) {
            splashViewModel.loadAd()
        } else if (!UserCenter.getInstance().isLogin) {
            val message = getString(R.string.ra_text_jump_after_login)
            ToastUtil.showDialogToast(message)
            DigHelper.getInstance().reportThirdPartyJumpCheck(message, intent.dataString)
            finish()
            TheRouter.build("lansaren://path/main").navigation(this@SplashActivity)
        } else {
            // This branch is reached only after dataString was seen as non-null.
            splashViewModel.handleActionScheme(intent.dataString!!)
        }
    }

    private fun showJumpErrorDialog(title: String?, desc: String?, confirm: String?, cancel: String?) {
        splashScreen?.setKeepOnScreenCondition { false }
        // Each part is added only when its text is non-empty, so a null or empty title,
        // description or button label leaves that part out.
        val dialog = RsUiCommonBottomLightDialog2(this)
        if (!title.isNullOrEmpty()) {
            dialog.withTitle(title)
        }
        if (!desc.isNullOrEmpty()) {
            dialog.withDesc(desc)
        }
        if (!confirm.isNullOrEmpty()) {
            dialog.withConfirmButton(confirm) {
                DigHelper.getInstance().reportThirdPartyJumpClick(title, confirm, intent.dataString)
                finish()
            }
        }
        if (!cancel.isNullOrEmpty()) {
            dialog.withCancelButton(cancel) {
                DigHelper.getInstance().reportThirdPartyJumpClick(title, cancel, intent.dataString)
                finish()
            }
        }
        dialog.withGravity(Gravity.CENTER)
        dialog.show3()
        DigHelper.getInstance().reportThirdPartyJumpCheck(title, intent.dataString)
    }

    private fun showPrivacyPolicy() {
        // The dialog is skipped only when the stored flag is false and the agreement permission is
        // not granted; the flag defaults to true when nothing is stored.
        val firstOpen = SPUtils.get("firstOpen1", true) as Boolean
        val needAgreement = PermissionManager.checkPermission("lansaren.permission.IS_NEED_AGREEMENT").isGranted()
        if (!firstOpen && !needAgreement) {
            handleDeepLink()
        } else {
            // The system splash is released here so the consent dialog can be seen.
            splashScreen?.setKeepOnScreenCondition { false }
            val dialog = PrivacyPolicyDialog(this)
            // Consent is recorded before handleDeepLink runs, so the launch work and the ad load
            // only start after agreement.
            dialog.setAgreeCallback {
                MobileDataPrivacyComplianceManager.setPrivacyComplianceDialogAgree(true)
                val userCenter = UserCenter.getInstance()
                updateAgreement(userCenter.userId)
                handleDeepLink()
                dialog.dismiss()
            }
            // Rejecting closes the screen without running any of the launch work.
            dialog.setRejectCallback {
                finish()
            }
            dialog.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the timer here keeps a pending tick from navigating after the activity is
        // destroyed.
        adTimer?.stop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread; when the user is no longer logged in it opens login before
     * finishing, otherwise it just finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginExit(loginExitEvent: LoginExitEvent) {
        // 如果没有登录，则跳转登录
        if (!UserCenter.getInstance().isLogin) {
            LoginActivity.startLogin(this, "")
        }
        finish()
    }

    private fun updateAgreement(userId: String) {
        // The response callback is empty, so the result of the agreement update is not used here.
        DataRepository.request(
            DataRepository.api.updateAgreement(userId)
        ) {

        }
    }
}
