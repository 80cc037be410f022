/*
 * Runs a foreground service that polls a server endpoint every five seconds for the progress of a
 * project-processing task and shows it in an ongoing notification. Callers use the companion's
 * start and stop. ACTION_START makes the service foreground and begins polling. Each poll runs in
 * a main-dispatcher coroutine, and the next poll is posted through mainHandler, so clearing the
 * polling flag and the handler ends the loop. The companion's running flag is shared by callers
 * and the instance, and it is cleared whenever the service stops itself or is destroyed.
 */
package com.lansaren.dimensionplus.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import androidx.core.app.NotificationCompat

import com.lansaren.android.log.RsLog
import com.lansaren.dimensionplus.MainActivity
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.net.ApiService
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.net.RetrofitManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ProjectProcessService : Service() {

    private val TAG get() = "ProjectProcessService"

    private val channelId = "project_process_channel"
    private val notificationId = 10001

    private val pollIntervalMs = 5_000L
    /**
     * SupervisorJob keeps one failed poll coroutine from cancelling the scope. The Main dispatcher
     * keeps notification updates and handler posts on the main thread. onDestroy cancels the
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Holds only the pending delayed polls, so stopPolling can drop all of them at once.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * pollProgress checks this flag at the start of every round, so a delayed post that fires
     * after stopPolling does nothing.
     */
    private var polling = false

    /**
     * Lazy, so Retrofit is built on the first poll with the base URL current at that time.
     */
    private val apiService by lazy {
        RetrofitManager.getRetrofit(NetWorkAddressConfig.getBaseUrl())
            .create(ApiService::class.java)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        RsLog.I("$TAG: onCreate")
        // The channel must exist before startForeground posts to it, so it is created here, before
        // any start command is handled.
        createNotificationChannel()
    }

    override fun onDestroy() {
        super.onDestroy()
        RsLog.I("$TAG: onDestroy")
        stopPolling()
        scope.cancel()
        // Clearing the flag lets a later companion start() launch the service again.
        running = false
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        RsLog.I("$TAG: onStartCommand action=${intent?.action}")
        when (intent?.action) {
            ACTION_START -> {
                if (running) {
                    RsLog.I("$TAG: 服务已在运行，忽略重复启动")
                    return START_STICKY
                }
                running = true
                // The service is promoted before the first network call. The generic notification
                // stays until the first progress update replaces it.
                startForeground(notificationId, buildNotification())
                startPolling()
            }

            ACTION_STOP -> {
                stopPolling()
                running = false
                stopSelf()
            }
        }
        return START_STICKY
    }

    private fun startPolling() {
        if (polling) {
            RsLog.I("$TAG: 轮询已经在运行")
            return
        }
        polling = true
        RsLog.I("$TAG: 开始轮询项目处理进度")
        pollProgress()
    }

    private fun stopPolling() {
        polling = false
        // A null token removes every pending poll. A coroutine already in flight may still call
        // scheduleNextPoll, but that post finds polling false and returns.
        mainHandler.removeCallbacksAndMessages(null)
        RsLog.I("$TAG: 停止轮询项目处理进度")
    }

    /**
     * Each round ends in one of four ways. Success with progress below 100 updates the
     * notification and reschedules. Progress at 100 or more stops the service. A failed response
     * or null data also stops it. Any exception reschedules. For example, progress 42 shows a bar
     * at 42 of 100, and the next poll runs after 5000 ms.
     */
    private fun pollProgress() {
        if (!polling) return

        scope.launch {
            try {
                val call = apiService.projectProcessProgress()
                val resp = DataRepository.executeCall(call, "fetchProcessTaskProgress")

                val progress = resp.getData()

                if (resp.isSuccess() && progress != null) {
                    if (progress.progress < 100) {
                        // 未完成 → 更新通知，5秒后再轮询
                        updateProgressNotification(
                            title = progress.title,
                            content = progress.content,
                            progress = progress.progress
                        )
                        scheduleNextPoll()
                    } else {
                        // 已完成 → 停止服务
                        RsLog.I("$TAG: 项目处理完成，停止服务")
                        stopPolling()
                        running = false
                        stopSelf()
                    }
                } else {
                    // 接口返回失败或暂无进行中项目 → 停止服务
                    RsLog.I("$TAG: 获取进度失败或没有进行中的项目，停止服务")
                    stopPolling()
                    running = false
                    stopSelf()
                }
            } catch (e: Exception) {
                RsLog.I("$TAG: 轮询异常: ${e.message}")
                e.printStackTrace()
                // 异常时也继续轮询
                scheduleNextPoll()
            }
        }
    }

    /**
     * The delay goes through the handler rather than the coroutine, so stopPolling can cancel the
     * wait with removeCallbacksAndMessages.
     */
    private fun scheduleNextPoll() {
        mainHandler.postDelayed({ pollProgress() }, pollIntervalMs)
    }

    private fun updateProgressNotification(title: String, content: String, progress: Int) {
        RsLog.I("$TAG: 更新通知 title=$title content=$content progress=$progress")
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes this notification and the initial one
        // share one PendingIntent. FLAG_IMMUTABLE is required when targeting Android 12 and later.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val builder = NotificationCompat.Builder(this, channelId)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)
            .setAutoCancel(false)
            .setSmallIcon(R.drawable.rs_notification_logo)
            .setOnlyAlertOnce(true)
            .setContentTitle(title)
            .setContentText(content)

        // A value of 0 or below shows an indeterminate bar. For example, 0 gives a moving bar,
        // while 37 gives 37 of a maximum of 100.
        if (progress > 0) {
            builder.setProgress(100, progress, /* indeterminate */ false)
        } else {
            builder.setProgress(0, 0, /* indeterminate */ true)
        }
        builder.setCategory(NotificationCompat.CATEGORY_PROGRESS)

        val notification = builder.build()
        val nm = getSystemService(NotificationManager::class.java)
        // It reuses the foreground notificationId, so the foreground notification is replaced
        // rather than a second one being added.
        nm.notify(notificationId, notification)
    }

    private fun buildNotification(): Notification {
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // The initial foreground notification has a fixed text and no progress bar.
        return NotificationCompat.Builder(this, channelId)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("正在处理项目...")
            .setSmallIcon(R.drawable.rs_notification_logo)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)
            .setAutoCancel(false)
            .setOnlyAlertOnce(true)
            .build()
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26. On older versions, NotificationCompat
        // ignores channelId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                getString(R.string.app_name),
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "项目处理进度通知"
                setShowBadge(false)
            }
            val nm = getSystemService(NotificationManager::class.java)
            nm.createNotificationChannel(channel)
        }
    }

    companion object {
        const val ACTION_START = "action_start"
        const val ACTION_STOP = "action_stop"

        /**
         * Volatile because callers on any thread read it through isServiceRunning, start and stop,
         * while the service writes it on the main thread.
         */
        @Volatile
        private var running = false

        fun isServiceRunning(): Boolean = running

        /**
         * On API 26 and later, startForegroundService requires the service to call startForeground
         * shortly afterwards, which the ACTION_START branch does.
         */
        fun start(context: Context) {
            if (running) {
                RsLog.I("ProjectProcessService: 服务已在运行，忽略启动请求")
                return
            }
            val intent = Intent(context, ProjectProcessService::class.java).apply {
                action = ACTION_START
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        /**
         * stopService ends the service directly, and onDestroy then stops polling, cancels the
         * scope and clears running.
         */
        fun stop(context: Context) {
            if (!running) {
                RsLog.I("ProjectProcessService: 服务未运行，忽略停止请求")
                return
            }
            val intent = Intent(context, ProjectProcessService::class.java).apply {
                action = ACTION_STOP
            }
            context.stopService(intent)
        }
    }
}
