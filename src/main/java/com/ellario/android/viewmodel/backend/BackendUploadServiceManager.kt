/*
 * Single process-wide entry point that decides how a project upload runs and holds the binding to
 * BackendUploadService. startUpload picks one of three paths: an immediate upload task, a plain
 * ProjectUploadVModel upload when background upload is not needed, or queuing in
 * BackendUploadQueueManager after making sure the service is started and bound. The service
 * reference and bound flag are set only by the ServiceConnection callbacks. Until the connection
 * arrives, progress and cancel calls are dropped and completion goes straight to the queue
 * manager. Once connected, the queue manager is told.
 */
package com.ellario.android.viewmodel.backend

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectModel
import com.ellario.android.viewmodel.ProjectUploadVModel

object BackendUploadServiceManager {
    private var service: BackendUploadService? = null
    /**
     * Set true only in onServiceConnected; binding is asynchronous, so it stays false for a while
     * after startService returns.
     */
    private var isBound = false

    fun isServiceBound(): Boolean = isBound && service != null

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            RsLog.I("BackendUploadServiceManager: Service已连接")
            // The cast relies on BackendUploadService.onBind returning its UploadBinder.
            val binder = binder as BackendUploadService.UploadBinder
            service = binder.getService()
            isBound = true

            // Called after service is stored, so anything the queue manager triggers can already
            // reach the service through this object.
            BackendUploadQueueManager.onServiceConnected()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            RsLog.I("BackendUploadServiceManager: Service已断开")
            service = null
            isBound = false
        }
    }

    fun updateProgress(projectModel: ProjectModel, progress: Int) {
        // Does nothing while the service is not connected, so early progress is not shown.
        service?.updateProgress(projectModel, progress)
    }

    fun onUploadComplete(projectModel: ProjectModel, success: Boolean, message: String) {
        // Both branches end in BackendUploadQueueManager.onUploadFinished; only the service route
        // can also post a failure notification.
        if (isServiceBound()) {
            service?.onUploadFinished(projectModel, success, message)
        } else {
            // 服务未绑定，直接通知队列管理器
            RsLog.I("BackendUploadServiceManager: 服务未绑定，直接通知队列管理器上传完成")
            BackendUploadQueueManager.onUploadFinished(projectModel, success)
        }
    }

    fun startUpload(projectModel: ProjectModel, forceUpload: Boolean = false, directUpload: Boolean = false, auth: String? = null) {
        // directUpload overrides every other setting, and the task is always started with
        // directUpload true.
        if(directUpload){
            // 直接上传，绕过后台服务和队列管理
            uploadDirectly(projectModel, forceUpload, true, auth)
            return
        }
        // 当不需要后台上传时，直接启动上传任务，绕过后台服务和队列管理
        if(!CaptureGlobal.needBackgroundUpload()){
            // 直接上传，绕过后台服务和队列管理
            ProjectUploadVModel.startUpload(projectModel, forceUpload, directUpload, auth)
            return
        }

        // 先检查服务是否正在运行
        ensureServiceRunning(projectModel)
        // 将项目加入上传队列
        BackendUploadQueueManager.addTaskToQueue(
            projectModel = projectModel,
            forceUpload = forceUpload,
            directUpload = directUpload,
            auth = auth
        )
        RsLog.I("BackendUploadServiceManager: 添加项目到上传队列 ${projectModel.projectId}")
    }
    
    /**
     * 直接上传，绕过后台服务和队列
     */
    private fun uploadDirectly(projectModel: ProjectModel, forceUpload: Boolean, directUpload: Boolean, auth: String?) {
        // The binding only changes the log line; the same task call runs either way.
        if (isServiceBound()) {
            RsLog.I("BackendUploadServiceManager: 通过服务启动上传任务（有通知）: ${projectModel.projectId}")
        } else {
            RsLog.I("BackendUploadServiceManager: 服务未绑定，直接执行上传任务（无通知）: ${projectModel.projectId}")
        }
        // 直接启动后台上传任务，绕过后台服务和队列管理
        ProjectUploadVModel.startUploadTask(
            uploadModel = projectModel,
            forceUpload = forceUpload,
            directUpload = directUpload,
            auth = auth
        )
    }

    fun getQueueStatus() = BackendUploadQueueManager.getQueueStatus()

    fun cancelBackgroundUpload(serverProjectId: String) {
        val service = this.service
        // Copied to a local val so the null check still covers the call below even if the
        // connection drops in between.
        if (service == null) {
            RsLog.I("BackendUploadServiceManager: Service未绑定，无法取消上传")
            return
        }
        service.cancelUpload(serverProjectId)
        RsLog.I("BackendUploadServiceManager: 取消后台上传 $serverProjectId")
    }

    fun removeFromQueue(projectId: String) {
        BackendUploadQueueManager.removeProjectTaskFromQueue(projectId)
    }

    /**
     * 确保后台上传服务正在运行
     * 在实际使用服务功能前调用此方法，以保证服务在需要时是可用的
     * 如果服务未启动，则会尝试重新启动
     * @param uploadModel 上传模型，可为空
     */
    private fun ensureServiceRunning(uploadModel: ProjectModel?) {
        // A start is attempted only when not bound; a missing application context just logs and
        // returns.
        if (!isServiceBound()) {
            RsLog.I("BackendUploadServiceManager: 检测到服务未启动，尝试重新启动服务")
            // 服务未绑定，尝试重新启动服务
            val context = getContext(uploadModel)
            if (context != null) {
                startService(context)
            } else {
                RsLog.I("BackendUploadServiceManager: 无法获取上下文，无法启动服务")
            }
        }
    }

    private fun getContext(uploadModel: ProjectModel?): android.content.Context? {
        // Any exception from RsBase.getApplication becomes null, so callers only log.
        return try {
            RsBase.getApplication()
        } catch (e: Exception) {
            RsLog.I("BackendUploadServiceManager: 获取上下文失败: ${e.message}")
            null
        }
    }

    private fun startService(context: android.content.Context) {
        try {
            val intent = Intent(context, BackendUploadService::class.java)
            // On O and later the service is started as foreground, which matches its own
            // startForeground in onCreate; the bind that follows delivers the binder to
            // serviceConnection.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            RsLog.I("BackendUploadServiceManager: 启动后台上传服务")
        } catch (e: Exception) {
            RsLog.I("BackendUploadServiceManager: 启动服务失败 ${e.message}")
        }
    }
    
    /**
     * 停止上传服务
     */
    fun stopService() {
        // Does nothing while not connected; otherwise the binding is released and the state cleared.
        service?.stopUploadService()
        if (isBound) {
            getContext(null)?.unbindService(serviceConnection)
            service = null
            isBound = false
        }
    }
}
