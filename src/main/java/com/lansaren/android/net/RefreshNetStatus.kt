/*
 * Redelivers a connectivity state to all listeners, even when unchanged from the last one.
 */
package com.lansaren.android.net

object RefreshNetStatus : (Boolean) -> Unit {
    override fun invoke(isConnected: Boolean) {
        // 强制回调，即使状态未变化
        NetWorkMonitor.notifyCallbacks(isConnected, forceCallback = true)
    }
}
