/*
 * Runs uploads as a foreground service so they keep going, with a progress notification, while the
 * app is in the background. On creation it registers the notification channel and at once moves
 * itself to the foreground with a notification that has no progress yet. Later progress calls from
 * the manager replace that same notification, and failures post separate notices. Clients reach
 * the service through the bound UploadBinder, and a CANCEL_UPLOAD start intent cancels the queue's
 * running task. Progress and completion are read from and reported to BackendUploadQueueManager,
 * and cancellation is passed on to ProjectUploadVModel.
 */
package com.ellario.android.viewmodel.backend

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectModel
import com.ellario.android.viewmodel.ProjectUploadVModel
import com.ellario.android.viewmodel.R

class BackendUploadService : Service() {
    private val logTag = "rsBackendUpload"
    private val channelId = "upload_channel"
    /**
     * Progress updates reuse this id, so they replace the foreground notification instead of
     * stacking new ones.
     */
    private val foregroundNotificationId = 1001
    /**
     * Starts just above the foreground id and is raised after every failure, so each failed
     * project keeps its own notification rather than replacing the last one.
     */
    private var failureNotificationId = 1002

    // 创建一个Binder对象，用于与客户端通信
    /**
     * 上传服务的Binder类
     * 用于客户端与Service之间的通信
     */
    inner class UploadBinder : Binder() {
        /**
         * 获取服务实例
         * @return BackendUploadService实例
         */
        fun getService(): BackendUploadService = this@BackendUploadService
    }

    /**
     * A single binder is handed to every client, and all it offers is this service instance.
     */
    private val binder = UploadBinder()

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        RsLog.I("$logTag: onCreate")
        // On O and later the channel must exist before any notification is posted, so it is
        // created before startForeground.
        createNotificationChannel()
        // From Q on, the data-sync foreground type is passed with the call; a progress of -1 gives
        // a notification without a bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(foregroundNotificationId, createNotification(getString(R.string.rs_text_backend_upload), "", -1), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(foregroundNotificationId, createNotification(getString(R.string.rs_text_backend_upload), "", -1))
        }
    }

    fun updateProgress(projectModel: ProjectModel, progress: Int) {
        // The index is shown one-based: a running index of 0 with progress 40 gives "1" + content
        // + "40%".
        val index = BackendUploadQueueManager.getQueueStatus().getRunningIndex()+1
        val content = getString(R.string.rs_text_project_uplaod_notification_content)
        showNotification(foregroundNotificationId, getString(R.string.rs_text_backend_upload), index.toString()+content+progress.toString()+"%", progress)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        RsLog.I("$logTag: onStartCommand intent=${intent?.action}")
        // Only this action is acted on; any other start, including a sticky restart with a null
        // intent, just keeps the service alive.
        if (intent?.action == "CANCEL_UPLOAD") {
            // 处理取消上传的请求
            RsLog.I("$logTag: 收到取消上传请求")
            BackendUploadQueueManager.getLastRunning()?.let {
                cancelUpload(it.uploadModel.serverProjectId)
            }
        }
        return START_STICKY // 保证服务在被系统杀死后自动重启
    }

    private fun createNotification(title: String, text: String, progress: Int): Notification {
        RsLog.I("$logTag: 创建通知 title=$title content=$text progress=$progress")
        val intent = Intent(this,Class.forName("com.lansaren.dimensionplus.MainActivity")).apply {
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }

        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val builder = NotificationCompat.Builder(this, channelId)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setOngoing(true)
            .setAutoCancel(false)
            .setSmallIcon(R.drawable.rs_notification_logo)
            .setOnlyAlertOnce(true)
            .setContentTitle(title)
            .setContentText(text)
        // A positive progress draws a bar out of 100; zero or -1 sets a max of 0, so no bar is
        // drawn.
        if (progress > 0) {
            builder.setProgress(100, progress, false)
        } else {
            builder.setProgress(0, progress, false)
        }

        builder.setCategory(NotificationCompat.CATEGORY_PROGRESS)
        return builder.build()
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, getString(R.string.rs_vr_upload), NotificationManager.IMPORTANCE_DEFAULT)
            getSystemService(NotificationManager::class.java)
                .createNotificationChannel(channel)
        }
    }

    private fun showNotification(notificationId: Int, title: String, text: String, progress: Int) {
        val notification = createNotification(title, text, progress)
        getSystemService(NotificationManager::class.java)
            .notify(notificationId, notification)
    }

    fun onUploadFinished(projectModel: ProjectModel, success: Boolean, message: String) {
        BackendUploadQueueManager.onUploadFinished(projectModel, success)

        // Success posts nothing here; the queue manager has already been told in both cases.
        if (!success) {
            // 上传失败，显示错误通知
            val content = getString(R.string.rs_text_project_uplaod_fail, projectModel.projectName)
            showNotification(failureNotificationId, getString(R.string.rs_text_project_upload_fail_title), content, -1)
            failureNotificationId ++
        }

    }

    /**
     * 停止上传服务及其所有相关资源
     */
    fun stopUploadService() {
        RsLog.I("$logTag: 停止后台上传服务")
        // 取消前台通知
        getSystemService(NotificationManager::class.java).cancel(foregroundNotificationId)
        // 停止前台服务状态
        stopForeground(true)
        // 停止服务本身
        stopSelf()
    }

    /**
     * Only forwards the id; the service keeps no state per upload.
     */
    fun cancelUpload(serverProjectId: String) {
        RsLog.I("$logTag: 取消上传 $serverProjectId")
        ProjectUploadVModel.cancelUpload(serverProjectId)
    }
}
