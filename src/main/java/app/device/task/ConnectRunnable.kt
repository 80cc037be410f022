/*
 * Holds connect state so a scheduler can run it later; each run passes every field, in constructor
 * order, to a static RsDeviceHelper method.
 */
package app.device.task

import com.lansaren.android.model.DeviceType
import com.lansaren.module.device.ConnectParam
import com.lansaren.module.device.RsDeviceHelper
import kotlin.jvm.internal.Ref

/** Hands the captured connect state back to [RsDeviceHelper] when run. */
class ConnectRunnable(val intRef: Ref.IntRef, val deviceHelper: RsDeviceHelper, val deviceType: DeviceType, val callback: (Any?) -> Unit, val param: ConnectParam, val timeout: Long) : Runnable {
    override fun run() {
        // intRef is a shared mutable box, so changes made through it are seen by whoever kept the
        // same ref.
        RsDeviceHelper.invokeConnectTimeout(intRef, deviceHelper, deviceType, callback, param, timeout)
    }
}
