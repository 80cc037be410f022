package com.lansaren.lib.oaid

import android.content.Context
import com.bun.miitmdid.interfaces.IPermissionCallbackListener
import com.lansaren.android.log.RsLog

/**
 * The helper around the MSA OAID SDK that RSOAID drives. The SDK (com.bun.miitmdid with its
 * libmsaoaidsec) is not part of this build, so no device id is ever available: getDeviceIds
 * reports an empty id to the updater and the permission request is reported as unsupported.
 */
class DemoHelper(private val appIdsUpdater: AppIdsUpdater?, private val pemAssetName: String) {

    interface AppIdsUpdater {
        fun onIdsUpdated(value: String?)
    }

    var logOn = false

    var oaid: String? = null
        private set

    fun getDeviceIds(context: Context?, isGetOAID: Boolean, isGetVAID: Boolean, isGetAAID: Boolean) {
        if (logOn) {
            RsLog.logOaid("getDeviceIds: OAID SDK not available, cert $pemAssetName")
        }
        appIdsUpdater?.onIdsUpdated(oaid)
    }

    fun isPermissionRequestSupported(): Boolean = false

    fun canRequestPermission(): Boolean = false

    fun shouldRequestPermission(): Boolean = false

    fun requestPermission(context: Context?, listener: IPermissionCallbackListener?) {
    }
}
