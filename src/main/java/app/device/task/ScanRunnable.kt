/*
 * Defers a call to RsDeviceHelper.invokePreferTimeout until run, passing every captured field
 * unchanged.
 */
package app.device.task

import com.lansaren.android.model.DeviceType
import com.lansaren.module.device.RsDeviceHelper
import com.lansaren.module.device.ScanParam
import kotlin.jvm.internal.Ref

/** Hands the captured scan state back to [RsDeviceHelper] when run. */
class ScanRunnable(val deviceHelper: RsDeviceHelper, val deviceType: DeviceType, val resultRef: Ref.ObjectRef<Any?>, val flagRef: Ref.BooleanRef, val callback: (Any?) -> Unit, val scanParam: ScanParam) : Runnable {
    override fun run() {
       // resultRef and flagRef are shared boxes, so whatever this call stores in them is visible
       // to the code that built this runnable.
       RsDeviceHelper.invokePreferTimeout(deviceHelper, deviceType, resultRef, flagRef, callback, scanParam)
    }
}
