/*
 * Sets up process-wide services once at start-up in onCreate: privacy compliance, the capture SDK,
 * the distribution channel, the WebSocket, logging, debug tools, crash capture, login, video,
 * camera and project-download analytics. Several settings are callbacks rather than values, such
 * as the capture user fields and the WebSocket User-Agent and token. They read UserCenter each
 * time they are asked, so they follow login changes without re-initialisation. The crash handler
 * is installed only after the debug tools, so exceptions thrown earlier in onCreate do not reach
 * handleCrash.
 */
package com.lansaren.dimensionplus

import android.app.Application
import android.content.Context
import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.cydetec.common.utils.ContextHolder
import com.ke.common.mobiledataprivacycompliance.MobileDataPrivacyComplianceManager
import com.meituan.android.walle.WalleChannelReader
import com.lansaren.android.RsRecorder
import com.lansaren.android.capture.Action
import com.lansaren.android.capture.CaptureCallback
import com.lansaren.android.capture.CaptureConfig
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.capture.RsCapture
import com.lansaren.android.capture.TicketProvider
import com.lansaren.android.capture.model.Ticket
import com.lansaren.android.log.LogViewerActivity
import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.permission.IServer
import com.lansaren.android.manage.permission.PermissionManager
import com.lansaren.android.manage.permission.ServerFactory
import com.lansaren.android.module.pan.camera.RsCamera
import com.lansaren.android.project.download.DownloadConstants
import com.lansaren.android.project.download.ProjectDownloadHelper
import com.lansaren.android.project.download.ProjectDownloadManager
import com.lansaren.android.utils.MD5Util
import com.lansaren.android.utils.VersionUtil
import com.lansaren.android.view.vedio.VideoManager
import com.lansaren.android.ws.RsWs
import com.lansaren.dimensionplus.crash.RsCrashHandler
import com.lansaren.dimensionplus.mine.AccountVModel
import com.lansaren.dimensionplus.mine.service.FeedbackUtils
import com.lansaren.dimensionplus.offline.OfflineManager
import com.lansaren.dimensionplus.spirit.Spirit
import com.lansaren.dimensionplus.user.UserCenter
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.dimensionplus.utils.RsUserConfigServer
import com.lansaren.dimensionplus.utils.VideoCacheUtils
import com.lansaren.lib.oaid.RSOAID
import com.calroto.android.sdk.RsLoginSdk

class App : Application() {

    companion object {
        /**
         * Stays "default" unless readChannel finds channel info in the installed package; the
         * WebSocket User-Agent callback reads it at connect time.
         */
        var channel = "default"

        fun onLogCallback(log: String, isDebug: Boolean) {
        }

        /**
         * Invoked by RsCrashHandler for uncaught exceptions: it records the crash first, then logs
         * the full stack trace through RsLog.logAndWs.
         */
        fun handleCrash(t: Thread?, e: Throwable) {
            RsRecorder.onCrashHappen(e)
            RsLog.logAndWs("RsCrashHandler catch:\n" + Log.getStackTraceString(e))
        }
    }


    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    private fun readChannel() {

        // When the reader returns null, channel keeps its current value and that value is what
        // gets logged.
        val info = WalleChannelReader.getChannelInfo(this)
        if (info != null) {
            channel = info.channel
        }
        RsLog.logAndWs("渠道：$channel")
    }

    /**
     * 安装崩溃捕获类
     */
    private fun installCrashHandler() {
        // The handler that was installed before is passed into RsCrashHandler, so a handler set
        // earlier by another library is kept as a reference rather than lost.
        Thread.setDefaultUncaughtExceptionHandler(
            RsCrashHandler(
                { t, e -> handleCrash(t, e) },
                Thread.getDefaultUncaughtExceptionHandler()
            )
        )
    }

    /**
     * 初始化浮窗
     */
    private fun initSpirit() {
        // Release builds never set up or show the floating window.
        if (Debug.isReleaseBuild()) return

        Spirit.getInstance().init(this, object : Spirit.SpiritCallback {
            override fun onPermissionGranted() {
                RsLog.logDefault("spirit onPermissionDenied")
            }

            override fun onShow() {
                RsLog.logDefault("spirit onShow")
            }

            override fun onDismiss() {
                RsLog.logDefault("spirit onDismiss")
            }

            // Tapping the floating icon opens the log viewer on the newest log file.
            override fun onIconClick() {
                RsLog.logDefault("spirit onSpiritClicked")
                LogViewerActivity.start(
                    this@App,
                    RsLog.getLatestLogFile().absolutePath,
                )
            }
        })

        Spirit.getInstance().startSpirit()
    }


    override fun onCreate() {
        super.onCreate()
        RSOAID.init(this, Debug.isDebugBuild(),"com.lansaren.dimensionplus.cert.pem")
        ContextHolder.setAppContext(this)
        MobileDataPrivacyComplianceManager.init(this)
        registerActivityLifecycleCallbacks(RsActivityLifecycleCallbacks)

        // Each override is asked on demand, so the user id, source and identity reflect UserCenter
        // and the current account at the moment RsCapture queries them.
        RsCapture.init(this@App, object : CaptureConfig() {
            override fun debug() = Debug.isDebugBuild()
            override fun userId(): String {
                return UserCenter.getInstance().userId
            }

            override fun userSource(): String? {
                return AccountVModel.currentIdentity.value?.source ?: null
            }

            override fun identity(): String {
                return UserCenter.getInstance().identity
            }

            // Every action gets the same fixed ticket, whatever its type.
            override fun ticketProvider(): TicketProvider {
                return object : TicketProvider() {
                    override fun getTicket(action: Action): Ticket {
                        return Ticket("ticket")
                    }
                }
            }

            override fun token(): String {
                return ""
            }

            override fun appId(): String {
                return "appId"
            }

            override fun appSecret(): String {
                return "appSecret"
            }

            // Defers to the base config rather than the channel field read by readChannel.
            override fun appChannel(): String {
                return super.appChannel()
            }
        })

        readChannel()

        OfflineManager.initOfflineUser(this)
        // The User-Agent is built on each connect as Android/channel/versionName, a space, the MD5
        // of the user id, then /identity; for example, channel default gives
        // Android/default/<version> <md5>/<identity>.
        RsWs.setup("wss://ws-access.example/endpoint/v1?real_uri=single/v1/websocket&open_app_id=YOUR_APP_ID",
            {
                "Android/${channel}/${VersionUtil.getVersionName(this)} ${
                    MD5Util.getStringMd5(UserCenter.getInstance().userId)
                }/${UserCenter.getInstance().identity}"
            }) {
            UserCenter.getInstance().token
        }

        // Log lines passed to this callback are dropped, because onLogCallback has an empty body.
        RsLog.setCallback(::onLogCallback)
        CaptureGlobal.addCallback(object : CaptureCallback() {
            // Evaluated whenever capture asks, so toggling the cellular debug setting changes
            // retry behaviour at runtime.
            override fun isRetryEnabled() = Debug.isUseCellularEnabled()
        })

        RsLog.logAndWs("--------------------------89e634b42/update version 3.54.2/Tue Jul 8 18:26:15 2025 +0800/devuser001------------------------------")

        // 初始化调试模块
        Debug.init(this)
        // 初始化浮窗
        initSpirit()
        // 安装异常捕获
        installCrashHandler()
        // Modules are registered by fully qualified class name, so moving or renaming those
        // classes requires updating these strings.
        RsCapture.registerModule("com.lansaren.dimensionplus.dig.DigModule")
        RsCapture.registerModule("com.lansaren.dimensionplus.ws.WsModule")
        RsCapture.registerModule("com.lansaren.dimensionplus.ExtUtilsModule")
        // Each createServer call returns a new RsUserConfigServer.
        PermissionManager.setServerFactory(object : ServerFactory() {
            override fun createServer(): IServer {
                return RsUserConfigServer()
            }
        })

        FeedbackUtils.init(this)
        RsLoginSdk.init(Debug.isDebugBuild(), this)
        // Both login page addresses append the current app version as a query parameter, read once
        // here at start-up.
        RsLoginSdk.setLoginTestUrl("http://login-test.example/third_login_page?redirect=example:/login&source=CHINA_VR_APP&system_name=example_vr_app&appVersion=${VersionUtil.getAppVersion()}")
        RsLoginSdk.setLoginReleaseUrl("https://login.example/third_login_page?redirect=example:/login&system_name=example_vr_app&source=CHINA_VR_APP&appVersion=${VersionUtil.getAppVersion()}")
        VideoManager.init(this)
        // Fully qualified because this class shares the simple name VideoManager with the
        // imported one. It is a separate initialisation.
        com.lansaren.android.module.pan.vedio.VideoManager.init(this)
        CommonIniter.setApplication(this)
        VideoCacheUtils.getInstance().init(this)
        RsCamera.initCameraX(this)
        ProjectDownloadManager.setDependency(ProjectDownloadDependency)
        ProjectDownloadHelper.setEventHandler(object :
            ProjectDownloadHelper.EventHandler() {
            // Every report carries project_id, offline_id and device_type. Events that match none
            // of the branches below build this JSON but report nothing.
            override fun handleEvent(event: ProjectDownloadHelper.Event) {
                val jsonObject = JSONObject()
                // 项目下载基础参数
                jsonObject["project_id"] = event.projectDownloadParam.serverProjectId
                jsonObject["offline_id"] = event.projectDownloadParam.offlineId
                jsonObject["device_type"] = event.projectDownloadParam.deviceType.value
                if (event is ProjectDownloadHelper.Event.OnShowDownloadDialog) {
                    // 项目下载 弹窗
                    DigHelper.getInstance().reportEvent("64118","项目下载_弹窗_曝光",jsonObject.toString(),"projectDownload")
                } else if (event is ProjectDownloadHelper.Event.OnClickToDownload) {
                    // 项目下载 点击
                    jsonObject["click_name"] = 1
                    // Click and cancel share one event code and name and differ only in
                    // click_name, 1 for download and 2 for cancel.
                    DigHelper.getInstance().reportEvent("64119","项目下载_弹窗_点击",jsonObject.toString(),"projectDownload")
                }else if (event is ProjectDownloadHelper.Event.OnCancelToDownload) {
                    // 项目下载 点击
                    jsonObject["click_name"] = 2
                    DigHelper.getInstance().reportEvent("64119","项目下载_弹窗_点击",jsonObject.toString(),"projectDownload")
                }else if (event is ProjectDownloadHelper.Event.OnShowFileNotCompleteDialog) {
                    // 项目下载 结果失败弹窗
                    DigHelper.getInstance().reportEvent("64126","项目下载_失败_弹窗_曝光",jsonObject.toString(),"projectDownload")
                }else if (event is ProjectDownloadHelper.Event.OnDismissFileNotCompleteDialog) {
                    // 项目下载 点击
                    DigHelper.getInstance().reportEvent("64127","项目下载_失败_弹窗_点击",jsonObject.toString(),"projectDownload")
                }else if (event is ProjectDownloadHelper.Event.OnDownloadResult) {
                    // 项目下载 结果
                    jsonObject["status"] = if (event.success) 1 else 0
                    // status is 1 on success and 0 otherwise. The file size is converted from
                    // bytes to MB, and derived_cnt comes from scanCount.
                    jsonObject["duration"] = event.duration
                    jsonObject["file_size"] = DownloadConstants.bytesToMb(event.fileSize)
                    jsonObject["derived_cnt"] = event.scanCount
                    DigHelper.getInstance().reportEvent("54929","项目下载",jsonObject.toString(),"projectDownload")
                }
            }
        })
        // Runs last, after every other service above is initialised.
        PromotionTrack.onAppOpen(this)
    }



}
