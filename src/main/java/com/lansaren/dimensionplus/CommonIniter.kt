/*
 * Runs the app's startup wiring for logging, crash and traffic reporting, push, WebView data
 * directories, network monitoring and optional payment. setApplication must run before initCommon
 * or any helper that reads the application field, because that lateinit field throws until it is
 * assigned. initCommon drives everything in a fixed order: scaffold, package name and app config,
 * then CommonSdk, then the crash, log, APM, non-fatal and leak steps, then device, network and
 * feature SDKs. Several steps run only in the main process, checked either with isMainProcess here
 * or with ProcessUtils.isMainProcess.
 */
package com.lansaren.dimensionplus

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Process
import android.util.Log
import android.webkit.WebView
import com.ke.control.LJCloudConfigManager
import com.ke.crashly.LJCrashReport
import com.ke.crashly.LJNativeCrashReport
import com.ke.crashly.globalinfo.CrashGlobalInfoPorter
import com.ke.httpserver.upload.LJQConfigApi
import com.ke.httpserver.upload.LJQPackageUtil
import com.ke.httpserver.upload.LJQUploadUtils
import com.ke.non_fatal_error.ReportSwitch
import com.ke.non_fatal_error.error.NonFatalErrorClient
import com.ke.trafficstats.LJTrafficStats
import com.cydetec.common.utils.CommonSdk
import com.cydetec.common.utils.device.DeviceUtil
import com.cydetec.common.utils.io.PreferencesUtil
import com.cydetec.ljlog.protocol.KeLog
import com.lansaren.android.log.RsEventUploader
import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.wifi.RsWifiManager
import com.lansaren.dimensionplus.event.NetChangeEvent
import com.lansaren.dimensionplus.init.PushInit
import com.lansaren.dimensionplus.log.CommonEventUploaderHelper
import com.lansaren.dimensionplus.mine.login.RsOneLogin
import com.lansaren.dimensionplus.mine.service.FeedbackUtils
import com.lansaren.dimensionplus.model.AppConfigManager
import com.lansaren.dimensionplus.pay.RsPayManager
import com.lansaren.dimensionplus.user.UserCenter
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.dimensionplus.utils.ProcessUtils
import com.lansaren.dimensionplus.ws.WsUtils
import com.lansaren.module_device_manage.DeviceVModel
import org.greenrobot.eventbus.EventBus

object CommonIniter {

    /**
     * Assigned only by setApplication; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var application: Application

    fun getApplication(): Application {
        return application
    }

    /**
     * The same flag is passed as the debug argument to most SDK inits below.
     */
    fun isDebug(): Boolean {
        return Debug.isDebugBuild()
    }

    /**
     * The context is used only for the main-process checks and the package-name step; every SDK
     * init receives the stored application instead.
     */
    fun initCommon(context: Context) {
        // Logs the current stack so the caller of this initialisation shows in the trace; the
        // Throwable is never thrown.
        RsLog.logTrace("CommonIniter 初始化-----------${Log.getStackTraceString(Throwable("无需关注"))}")
        Scaffold.initScaffold(application)
        // The package name is set only when this process's pid matches a running process named
        // exactly after the package.
        if (isMainProcess(context)) {
            LJQPackageUtil.setPackageName(context, "com.lansaren.dimensionplus")
        }

        // Runs when config loading finishes; one-click login starts only in the main process, on
        // success, and when the model's ongLogin field is present.
        AppConfigManager.loadAppConfig { isSuccess, appConfigModel ->
            if (ProcessUtils.isMainProcess(application) && isSuccess && appConfigModel.ongLogin != null) {
                RsOneLogin.init(application)
            }
        }

        PushInit.bindPush(application)
        // Must run before any WebView is used in this process, since the platform rejects a data
        // directory suffix after that.
        setWebViewDataDirectorySuffix(application)
        // Overwrites sample_netstats_info in the common_ljts_base_preferences store with an empty
        // string on every start.
        PreferencesUtil.putString(
            application,
            "sample_netstats_info",
            "",
            "common_ljts_base_preferences"
        )

        // The lambda lets CommonSdk read the debug flag whenever it needs it rather than receiving
        // a fixed value.
        CommonSdk.init(application) { isDebug() }
        initLJCrashAndTrafficStats()
        initLogCollect()
        initApm()
        initNonFatalError()
        initLeakCanary()



        DeviceVModel.init()
        // Network callbacks are registered only from the main process; any Throwable is logged so
        // the remaining steps still run.
        if (isMainProcess(context)) {
            try {
                registerNetListener(application)
            } catch (e: Throwable) {
                RsLog.logDefault("---------registerNetListener e = ${e.message}")
            }
        }

        FeedbackUtils.init(application)
        WsUtils.initSdk(application)

        RsEventUploader.getInstance().addHelper(CommonEventUploaderHelper())
        RsWifiManager.init(application)

        // Payment starts only when the wallet configuration class can be loaded; a
        // ClassNotFoundException, or any exception from RsPayManager.init, is logged and payment
        // is left off.
        try {
            Class.forName("com.renrevio.walletsdk.common.config.BKJFWalletConfig")
            RsPayManager.init(application)
        } catch (e: Exception) {
            e.printStackTrace()
            RsLog.logDefault("${e.message} 不存在，功能不启用")
        }

    }

    fun initLeakCanary() {
        // The cast assumes the stored value is a Boolean; false is used when the key is absent.
        val enable = SPUtils.get("leak_canary_switch", false, "debug_options_share_data") as Boolean;
    }

    fun initApm() {
        try {

            RsLog.logDefault("initLJApm success")
        } catch (e: Exception) {
            e.printStackTrace()
            RsLog.logDefault("initLJApm Exception = ${e.message}")
            DigHelper.getInstance()
                .uploadCustomizedErrorNew(
                    "ljrs_app",
                    "CommonIniter",
                    "初始化 apm 失败",
                    "需要解决",
                    e.toString(),
                    null
                )
        }
    }

    /**
     * Sets up the upload utilities and Java and native crash reporting, attaches user details when
     * UserCenter holds a user model, and starts traffic statistics in the main process only.
     */
    fun initLJCrashAndTrafficStats() {
        // getUdid returns an empty string if DeviceUtil.getUDID throws; getUuid uses the same
        // call, so both report one identifier when it succeeds, and getSsid is always empty.
        val configApi: LJQConfigApi = object : LJQConfigApi {
            override fun getUdid(): String {
                return try {
                    DeviceUtil.getUDID(application)
                } catch (e: Throwable) {
                    ""
                }
            }

            override fun getUuid(): String {
                return DeviceUtil.getUDID(application)
            }

            override fun getSsid(): String {
                return ""

            }
        }

        LJQUploadUtils.init(application, true, isDebug(), configApi)
        // 崩溃日志上报
        LJCrashReport.init(application, isDebug())
        LJNativeCrashReport.init(application, true, isDebug())
        // Turns on non-fatal error and customer event reporting on the shared ReportSwitch
        // instance.
        ReportSwitch.getInstance().openNonfatalError()
        ReportSwitch.getInstance().openCustomerEvent()
        val userModel = UserCenter.getInstance().userModel
        // Without a user model, none of the user fields, the channel or the commit info is
        // attached to crash reports.
        if (userModel != null) {
            CrashGlobalInfoPorter.upload(
                userModel.display_name,
                userModel.user_id,
                userModel.phone,
                userModel.email
            )
            LJCrashReport.putUserAdditionInfo("channel", App.channel)
            // Attaches the fixed commitInfo string exactly as given.
            LJCrashReport.putUserAdditionInfo(
                "commitInfo",
                "89e634b42/update version 3.54.2/Tue Jul 8 18:26:15 2025 +0800/dev_user"
            )
            LJCrashReport.putUserAdditionInfo("name", userModel.display_name)
            LJCrashReport.putUserAdditionInfo("phone", userModel.phone)
            LJCrashReport.putUserAdditionInfo("userid", userModel.user_id)
        }

        // 流量统计只在主进程初始化
        if (ProcessUtils.isMainProcess(application)) {
            LJTrafficStats.init(application, true, isDebug())
            LJTrafficStats.setPushSalvageEnabled(true)
        }
    }


    /**
     * Returns at once outside the main process; otherwise it starts KeLog, then a cloud config
     * fetch whose completion is handled by LogCollectCallback.
     */
    fun initLogCollect() {
        if (!isMainProcess(application)) {
            return
        }
        KeLog.init(application, true, "release")
        val userModel = UserCenter.getInstance().userModel
        // LogCollectParam carries the user id, which is null when no user model exists.
        LJCloudConfigManager.mInstance.fetchConfigWithDefaultHeader(
            LogCollectParam(userModel),
            LogCollectCallback(),
            application
        )
    }


    fun initNonFatalError() {
        // NonFatalErrorCustomConfig turns custom reporting on and supplies the debug flag; the
        // third argument is null.
        NonFatalErrorClient.init(
            application,
            NonFatalErrorCustomConfig(), null
        )


    }

    /**
     * 是否在主进程中.
     */
    fun isMainProcess(context: Context): Boolean {
        // Gives true only when some running process has this pid and a name equal to the package
        // name. A null or empty list, an exception while reading it, or a secondary process named
        // like package:push all give false.
        val pid = Process.myPid()
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        try {
            val infos = manager.runningAppProcesses
            if (infos == null || infos.isEmpty()) {
                return false
            }
            for (info in infos) {
                if (pid == info.pid && context.packageName == info.processName) {
                    return true
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun registerNetListener(application: Application) {
        try {
            val cm = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Asks for a network with internet capability carried over Wi-Fi or cellular.
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build()
            // Each call registers one more callback; availability posts NetChangeEvent(true) and
            // loss posts NetChangeEvent(false) on the default EventBus.
            cm.requestNetwork(request, object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    RsLog.logDefault("onAvailable network=${network}")
                    EventBus.getDefault().post(NetChangeEvent(true))
                }

                override fun onLost(network: Network) {
                    super.onLost(network)

                    EventBus.getDefault().post(NetChangeEvent(false))
                }
            })
        } catch (e: Exception) {
            RsLog.logDefault("ConnectivityManager TooManyRequestsException ${e.message}")

            // If the request itself throws, subscribers are told the network is down.
            EventBus.getDefault().post(NetChangeEvent(false))
        }
    }

    /**
     * Must be called before initCommon and before any other method that reads application.
     */
    fun setApplication(app: Application) {
        application = app
        RsLog.logDefault("CommonIniter setApplication-----------")
    }


    /**
     * 非主进程的 WebView 使用以进程名为后缀的独立数据目录
     */
    fun setWebViewDataDirectorySuffix(context: Context) {
        // setDataDirectorySuffix exists only from API 28; a process whose name differs from the
        // package name gets its own name as the suffix, while the main process keeps the default
        // directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = ProcessUtils.getProcessName(context)
            try {
                if (!context.packageName.equals(processName)) {
                    WebView.setDataDirectorySuffix(processName)
                }
            } catch (e: Throwable) {
                RsLog.logDefault("setDataDirectorySuffix e = ${e.message} processName = $processName")
            }
        }
    }
}
