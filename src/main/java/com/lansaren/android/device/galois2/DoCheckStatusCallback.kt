/*
 * Bridges the native scan-status callback to a CompletableFuture, completing it with an
 * RsCppApiJsonResponse built from the four arguments so the thread waiting in join can read the
 * result.
 */
package com.lansaren.android.device.galois2

import com.lansaren.RsCppReleaseApiJsonCallback
import java.util.concurrent.CompletableFuture

internal class DoCheckStatusCallback(
    val future: CompletableFuture<ShootTask.RsCppApiJsonResponse>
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
