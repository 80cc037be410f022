/*
 * Suspend function object that has the fragment's flutter bridge service check the permission
 * described by params and forwards a non-null answer to the named JS callback.
 */
package com.lansaren.dimensionplus.fragments

import kotlinx.coroutines.CoroutineScope

private class CallBridgeBlock(
    private val fragment: WebViewFragment,
    private val params: String,
    private val functionName: String?
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is unused; flutterBridgeService must already be set, because the !!
     * assertion throws otherwise.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.flutterBridgeService!!.checkPermission(params).let {
            if (functionName != null && it != null) {
                fragment.callJsCallback(functionName, it)
            }
        }
    }

}
