package com.lansaren.dimensionplus.fragments

internal suspend fun startDownloadAndReply(
    fragment: WebViewFragment,
    params: String,
    functionName: String?
) {
    // Throws if the fragment has no bridge service; replies only with a callback.
    val result = fragment.getFlutterBridgeService()!!.startDownload(params)
    functionName?.let { fragment.postJsCallback(it, result) }
}
