/*
 * Reports a connection outcome: device info on success, or an RsException on failure.
 */
package com.lansaren.android.device.galois.callback

import com.lansaren.android.device.galois.model.DeviceInfoModel
import com.lansaren.android.model.RsException

interface ConnectCallback {

    fun onConnected(deviceInfo: DeviceInfoModel)

    fun onConnectFailed(error: RsException)
}
