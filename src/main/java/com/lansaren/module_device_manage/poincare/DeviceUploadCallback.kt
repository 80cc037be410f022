/*
 * Gathers the responses of a batch of device upload requests. Each response is logged, any
 * exception it carries is stored in the shared holder, and the shared counter is bumped. The
 * result callback then gets the recorded exception.
 */
package com.lansaren.module_device_manage.poincare

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceApiJsonResponse
import com.lansaren.android.model.RsException
import com.lansaren.android.utils.JsonUtil
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref

internal class DeviceUploadCallback(
    private val counter: AtomicInteger,
    private val count: Int,
    private val result: (RsException?) -> Unit,
    private val exception: Ref.ObjectRef<RsException?>
) : (DeviceApiJsonResponse) -> Unit {
    override fun invoke(data: DeviceApiJsonResponse) {
        RsLog.logDefault("triggerDeviceUpload ${JsonUtil.toJson(data)}")
        // A response without an exception keeps the earlier one, so a failure from any response
        // survives later successes.
        exception.element = data.exception ?: exception.element
        // This fires on every response from the (count - 1)th on; with count 3 and a counter
        // starting at 0, both the second and third responses trigger it.
        if (counter.incrementAndGet() >= count - 1) {
            result.invoke(exception.element)
        }
    }
}
