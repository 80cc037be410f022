/*
 * Settles a WebView PermissionRequest from runtime permission results, letting only the
 * RECORD_AUDIO result decide it.
 */
package com.lansaren.dimensionplus.fragments

import android.Manifest
import android.app.Activity
import android.webkit.PermissionRequest
import com.calroto.android.permission.runtime.Runtime
import com.calroto.android.permission.runtime.RuntimePermissionResult

internal class PermissionRequestHandler(
    private val request: PermissionRequest
) : (Activity, Runtime, List<RuntimePermissionResult>) -> Unit {

    override fun invoke(
        activity: Activity,
        runtime: Runtime,
        results: List<RuntimePermissionResult>
    ) {
        val result = results.find { it.permission == Manifest.permission.RECORD_AUDIO }
        // If the results hold no RECORD_AUDIO entry, the request is neither granted nor denied.
        result?.let {
            if (it.isGranted()) {
                // Granting passes back every resource the page asked for, not only audio.
                request.grant(request.resources)
            } else {
                request.deny()
            }
        }
    }
}
