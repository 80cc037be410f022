/*
 * Suspends on flutterBridgeService.queryCategorysInfo(params), and a non-null result goes to the
 * named JS callback; a null service throws.
 */
package com.lansaren.dimensionplus.fragments

internal suspend fun queryCategorysInfoAndReply(
    fragment: WebViewFragment,
    params: String,
    functionName: String?
) {
    val result = fragment.flutterBridgeService!!.queryCategorysInfo(params)
    if (functionName != null && result != null) fragment.callJsCallback(functionName, result)
}
