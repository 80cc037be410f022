package com.lansaren.dimensionplus.fragments

internal suspend fun endDownloadAndReply(
    fragment: WebViewFragment,
    params: String,
    functionName: String?
) {
    // Throws if the fragment has no bridge service; replies only with a callback.
    val result = fragment.getFlutterBridgeService()!!.endDownload(params)
    functionName?.let { fragment.postJsCallback(it, result) }
}
