/*
 * Sends calls to the "GaloisDevice" module through one ModuleService server created from the
 * application context. The first use of the object runs its initializer, which starts an
 * asynchronous initDevice call with the project root directory and ignores the result. The other
 * methods do not wait for that call. purgeScansBeforeDay blocks until its reply arrives.
 * getStorageAsync turns the asynchronous system-info callback into a ListenableFuture of
 * DeviceStorage.
 */
package com.lansaren.android.capture.base

import androidx.annotation.WorkerThread
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import com.lansaren.android.base.RsBase
import com.lansaren.android.device.DeviceStorage
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleDef
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.ModuleService
import com.lansaren.android.module.Param1
import com.lansaren.android.module.Param2
import com.lansaren.android.module.Response
import com.lansaren.android.module.SyncResponse
import com.lansaren.android.project.ProjectFileManager
import com.ellario.android.viewmodel.galoisDeviceGetSystemInfo
import java.io.File

object GaloisDeviceUtil {

    private val moduleScope = ModuleScope(RsBase.getApplication());
    private val moduleServer = ModuleService.obtainServer(moduleScope);

    private val initDeviceDef = ModuleDef<Param2<File, Boolean>, Response>(
        Param2("GaloisDevice","initDevice"),
        Response()
    )

    /**
     * Kotlin runs object initializers in text order, so this block must stay below moduleServer
     * and initDeviceDef. If getRootDir returns null, the !! throws and the whole object fails to
     * initialize.
     */
    init {
        moduleServer.invokeAsync(initDeviceDef.param.call(ProjectFileManager.getRootDir()!!, false),initDeviceDef.reply.toCallback {
            // the result of initDevice is not used
        })

    }

    private val purgeScansDef = ModuleDef<Param1<Int>, SyncResponse<RsException>>(
        Param1(
            "GaloisDevice",
            "purgeScansBeforeDay"
        ),
        SyncResponse()
    )

    @WorkerThread
    @Throws(Throwable::class)
    fun purgeScansBeforeDay(day: Int): RsException? {
        // Blocks the calling thread until the module answers. The result is the nullable
        // RsException declared by purgeScansDef's SyncResponse.
        return moduleServer.invokeSync(purgeScansDef.param.call(day), purgeScansDef.reply)

    }

    private fun loadStorageInfo(completer: CallbackToFutureAdapter.Completer<DeviceStorage?>) {
        moduleServer.invokeAsync(
            galoisDeviceGetSystemInfo.param.toCallParam(),
            galoisDeviceGetSystemInfo.reply.toCallback { shootDeviceInfo, exception ->
                if (exception != null || shootDeviceInfo == null) {
                    RsLog.logDefault("storageFuture" + exception?.message)
                    completer.setException(exception ?: Exception("response null"))
                    return@toCallback
                }
                // The four info fields are passed positionally into DeviceStorage in this order.
                completer.set(
                    DeviceStorage(
                        shootDeviceInfo.capacity,
                        shootDeviceInfo.total,
                        shootDeviceInfo.used,
                        shootDeviceInfo.storageClearAvailable
                    )
                )
            })
    }

    fun getStorageAsync(): ListenableFuture<DeviceStorage?> {
        return CallbackToFutureAdapter.getFuture(object : CallbackToFutureAdapter.Resolver<DeviceStorage?> {
            // loadStorageInfo starts the call right away, and the completer is fulfilled later
            // from the callback. The returned value only labels the future.
            override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<DeviceStorage?>): Any? {
                loadStorageInfo(completer)
                return Unit
            }
        })

    }
}
