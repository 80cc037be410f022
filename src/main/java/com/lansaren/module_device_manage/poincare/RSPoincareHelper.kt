/*
 * A singleton that lazily builds three things: a ModuleScope, a PoincareDeviceVModel whose
 * Capacity messages are forwarded to the registered callbacks, and a background handler that polls
 * upload progress. The poll runs on message 1000. It maps each pending id to a project, asks
 * dependency for the upload statuses of that project's scan ids, averages their progress, stores
 * it in progressMap and notifies that id's listener. Ids without a mapped project or project model
 * are dropped. Ids whose query yields null stay pending. The poll repeats every five seconds only
 * while pendingIds is not empty.
 */
package com.lansaren.module_device_manage.poincare

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.PoincareConnectionMessage
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.ModuleService
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.module_device_manage.DeviceVModel
import com.lansaren.module_device_manage.wifi.models.State
import java.util.concurrent.ConcurrentHashMap

object RSPoincareHelper {

    /**
     * Built on first use, and registered with ModuleService as part of construction.
     */
    private val moduleScopeLazy = lazy {
        ModuleScope(RsBase.instance.application).apply {
            ModuleService.instance.obtainServer(this)
        }
    }
    private val moduleScope get() = moduleScopeLazy.value

    private val poincareDeviceVModelLazy = lazy {
        val model = PoincareDeviceVModel(moduleScope)
        // The observer is attached when the model is first created and is not removed here.
        model.getConnectionMessageView().observeForever { poincareConnectionMessage ->
            when (poincareConnectionMessage) {
                is PoincareConnectionMessage.Connect -> {
                    // no action on connect
                }

                is PoincareConnectionMessage.Capacity -> {
                    // Capacity messages are dropped unless the in-use device is a POINCARE in
                    // SUCCESS state that already has a scan result model.
                    val data = DeviceVModel.instance.inUsedDevice.value
                    if (data != null
                        && data.deviceType == DeviceType.POINCARE
                        && data.state == State.SUCCESS
                        && (data.deviceInfo?.scanResultModel != null)
                    ) {
                        //拿取了设备信息
                        callbacks.forEach {
                            // Each callback receives its own new PoincareDeviceInfo built from the
                            // message fields.
                            it.onDeviceInfoUpdated(
                                PoincareDeviceInfo(
                                    poincareConnectionMessage.capacity,
                                    poincareConnectionMessage.storage,
                                    poincareConnectionMessage.deviceWifiInfo,
                                    poincareConnectionMessage.usedStorage,
                                    poincareConnectionMessage.totalStorage
                                )
                            )
                        }
                    }
                }

                else -> {}
            }
        }
        model
    }

    private val exeHandlerLazy = lazy {
        // The thread starts the first time exeHandler is read.
        val handlerThread = HandlerThread("PoincareManager")
        handlerThread.start()
        object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // If pendingIds is empty, the message is consumed without rescheduling, so polling
                // stops until another check is sent.
                if (msg.what == 1000 && pendingIds.isNotEmpty()) {
                    // Removals are gathered and applied after the loop, because removing from
                    // pendingIds while iterating would throw ConcurrentModificationException.
                    val ready2remove = mutableListOf<String>()
                    for (id in pendingIds) try {
                        val mappedProjectId = ProjectDataManager.getMappedProjectId(id)
                        // An id with no mapped project, or whose project model is gone, is removed
                        // for good.
                        if (mappedProjectId.isEmpty()) {
                            ready2remove.add(id)
                            continue
                        }
                        val projectModel = ProjectDataManager.getProjectModel(mappedProjectId)
                        if (projectModel == null) {
                            ready2remove.add(id)
                            continue
                        }
                        val uploadStatuses = dependency?.queryUploadStatus(projectModel.dynamicScanModels.map { it.scanId })
                        // A null result, which includes the case where dependency is null, leaves
                        // the id pending for the next round.
                        if (uploadStatuses == null) {
                            continue
                        }
                        // 求平均值
                        val upload = if (uploadStatuses.isEmpty()) 0 else uploadStatuses.sumOf { it.progress } / uploadStatuses.size
                        progressMap[id] = upload
                        listenerMap[id]?.onProgress(upload)
                    } catch (e: Exception) {
                        RsLog.logDefault("PoincareManager uploadProgress fail ${e.message}")
                    }
                    pendingIds.removeAll(ready2remove)
                    sendDelayedCheck()
                }
            }
        }
    }
    private val exeHandler get() = exeHandlerLazy.value

    private fun sendDelayedCheck() {
        // Queues message 1000 five seconds later.
        exeHandler.sendEmptyMessageDelayed(1000, 5000)
    }

    private val pendingIds = mutableListOf<String>()
    private val progressMap = ConcurrentHashMap<String, Int>()
    private val listenerMap = ConcurrentHashMap<String, UploadListener>()
    private val callbacks: MutableList<DeviceInfoUpdateCallback> = mutableListOf()

    /**
     * While this is null, every queried id stays pending.
     */
    internal var dependency: Dependency? = null
}
