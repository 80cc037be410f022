/*
 * Completes the future with the raw response body whatever the success flag, discarding errorCode
 * and description, so the waiter must check the body itself.
 */
package com.lansaren.android.device.galois

import com.lansaren.RsCppReleaseApiJsonCallback
import java.util.concurrent.CompletableFuture

// getGaloisColorDepthCap 的结果回调
class ColorDepthCapCallback(private val future: CompletableFuture<String?>) : RsCppReleaseApiJsonCallback() {
    override fun onResponse(
        success: Boolean,
        response: String?,
        errorCode: Int,
        description: String?
    ) {
        future.complete(response)
    }

}
