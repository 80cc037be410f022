/*
 * Hands a firmware byte array to the RTK module's OTA start call and logs its size in bytes;
 * exceptions are logged and not rethrown.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.log.RsLog

internal suspend fun startOtaUpgrade(viewModel: RtkViewModel, firmwareData: ByteArray) {
    try {
        viewModel.rtkModule.rtkManager.startOtaUpgrade(firmwareData)
        RsLog.I("RtkViewModel Starting OTA upgrade, firmware size: ${firmwareData.size}")
    } catch (e: Exception) {
        RsLog.I("RtkViewModel Start OTA upgrade failed: ${e.message}")
    }
}
