package com.lansaren.dimensionplus.fragments

internal suspend fun queryEntitysInfoAndReply(
    fragment: WebViewFragment,
    params: String,
    functionName: String?
) {
    // Throws if the fragment has no bridge service; replies only with a callback.
    val result = fragment.getFlutterBridgeService()!!.queryEntitysInfo(params)
    functionName?.let { fragment.postJsCallback(it, result) }
}
