/*
 * Collects per-scan upload statuses from a batch of responses. Each response is logged, its
 * exception is kept in the shared holder, and its JSON body is parsed into the shared statuses map
 * keyed by ScanID. Once the shared counter reaches count - 1, the result callback gets the
 * recorded exception and the map.
 */
package com.lansaren.module_device_manage.poincare

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceApiJsonResponse
import com.lansaren.android.model.RsException
import com.lansaren.android.utils.JsonUtil
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import org.json.JSONObject

internal class PoincareUploadStatusCallback(
    private val statuses: MutableMap<String, String>,
    private val counter: AtomicInteger,
    private val count: Int,
    private val result: (RsException?, statuses: Map<String, String>) -> Unit,
    private val exception: Ref.ObjectRef<RsException?>
) :
    (DeviceApiJsonResponse) -> Unit {
    override fun invoke(data: DeviceApiJsonResponse) {
        RsLog.logDefault("syncPoincareUploadStatus ${JsonUtil.toJson(data)}")
        exception.element = data.exception ?: exception.element
        // Throws if data.data is not a JSON object, and then neither the map nor the counter is
        // updated for this response.
        val json = JSONObject(data.data)
        // A missing ScanID gives an empty key and a duplicate ScanID overwrites. A missing Upload
        // object gives "unknown", but a missing Status inside it gives an empty string.
        statuses[json.optString("ScanID")] = json.optJSONObject("Upload")?.optString("Status")
            ?: "unknown"
        if (counter.incrementAndGet() >= count - 1) {
            result.invoke(exception.element, statuses)
        }
    }
}
