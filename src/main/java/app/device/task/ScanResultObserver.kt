/*
 * For each change it observes, forwards the new value and all scan state captured at construction
 * to a static RsDeviceHelper method. The Ref fields are mutable boxes shared with the creator, so
 * state set in one call carries into the next.
 */
package app.device.task

import androidx.lifecycle.Observer
import com.lansaren.android.model.DeviceType
import com.lansaren.module.device.RsDeviceHelper
import com.lansaren.module.device.ScanParam
import com.lansaren.module_device_manage.wifi.models.ScanResult
import kotlin.jvm.internal.Ref

/** Forwards each observed [ScanResult] together with the captured scan state to [RsDeviceHelper]. */
class ScanResultObserver(val deviceHelper: RsDeviceHelper, val deviceType: DeviceType, val flagRef: Ref.BooleanRef, val startTime: Long, val timeout: Long, val seenDevices: Set<Any?>, val doneRef: Ref.BooleanRef, val foundRef: Ref.BooleanRef, val resultRef: Ref.ObjectRef<Any?>, val deviceRef: Ref.ObjectRef<Any?>, val callback: (Any?) -> Unit, val scanParam: ScanParam) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // The cast throws if the value is null or not a ScanResult.
        RsDeviceHelper.invokeScanResult(deviceHelper, deviceType, flagRef, startTime, timeout, seenDevices, doneRef, foundRef, resultRef, deviceRef, callback, scanParam, value as ScanResult<*>)
    }
}
