/*
 * Forwards a position-frequency value to the RTK module and logs it; exceptions are caught and
 * logged instead of being rethrown.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.log.RsLog

internal suspend fun setPosFreq(viewModel: RtkViewModel, freq: Int) {
    try {
        viewModel.rtkModule.rtkManager.setPosFreq(freq)
        RsLog.I("RtkViewModel Setting position frequency: $freq")
    } catch (e: Exception) {
        RsLog.I("RtkViewModel Set position frequency failed: ${e.message}")
    }
}
