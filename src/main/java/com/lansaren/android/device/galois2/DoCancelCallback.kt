/*
 * Adapts the native cancel-shoot callback to a CompletableFuture: onResponse packs its four
 * arguments into an RsCppApiJsonResponse and completes the future, releasing the thread blocked in
 * join.
 */
package com.lansaren.android.device.galois2

import com.lansaren.RsCppReleaseApiJsonCallback
import java.util.concurrent.CompletableFuture

internal class DoCancelCallback(
    private val future: CompletableFuture<ShootTask.RsCppApiJsonResponse>
) : RsCppReleaseApiJsonCallback() {

    override fun onResponse(
        isSuccess: Boolean,
        responseJson: String?,
        errorCode: Int,
        errorMsg: String?
    ) {
        future.complete(ShootTask.RsCppApiJsonResponse(isSuccess, responseJson, errorCode, errorMsg))
    }
}
