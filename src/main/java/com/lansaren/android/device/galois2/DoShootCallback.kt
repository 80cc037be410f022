/*
 * Turns the native start-shoot callback into a completed CompletableFuture holding an
 * RsCppApiJsonResponse, so the calling thread can wait on join for the result of the shoot
 * request.
 */
package com.lansaren.android.device.galois2

import com.lansaren.RsCppReleaseApiJsonCallback
import java.util.concurrent.CompletableFuture

internal class DoShootCallback(private val future: CompletableFuture<ShootTask.RsCppApiJsonResponse>) :
    RsCppReleaseApiJsonCallback() {

    override fun onResponse(
        isSuccess: Boolean,
        responseJson: String?,
        errorCode: Int,
        errorMsg: String?
    ) {
        future.complete(ShootTask.RsCppApiJsonResponse(isSuccess, responseJson, errorCode, errorMsg))
    }
}
