/*
 * Handles a completed disconnect by logging the disconnected id, with no state change.
 */
package com.lansaren.module_device_manage

import com.lansaren.android.log.RsLog

class DisconnectLogCallback : DisconnectedCallback {
    override fun onSuccess(id: String) {
        RsLog.logConnection("disConnect onSuccess $id")
    }
}
