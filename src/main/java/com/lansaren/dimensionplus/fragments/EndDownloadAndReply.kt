/*
 * Suspends on flutterBridgeService.endDownload(params) and passes a non-null result to the named
 * JS callback; a null service throws.
 */
package com.lansaren.dimensionplus.fragments

internal suspend fun endDownloadAndReply(
    fragment: WebViewFragment,
    params: String,
    functionName: String?
) {
    val result = fragment.flutterBridgeService!!.endDownload(params)
    if (functionName != null && result != null) fragment.callJsCallback(functionName, result)
}
