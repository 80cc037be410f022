/*
 * Calls the RTK module's all-constellation setting in one step instead of the per-system flags;
 * exceptions are logged, not rethrown.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.log.RsLog

internal suspend fun setSupportAllGnss(viewModel: RtkViewModel) {
    try {
        viewModel.rtkModule.rtkManager.setSupportAllGnss()
        RsLog.I("RtkViewModel Setting all GNSS support")
    } catch (e: Exception) {
        RsLog.I("RtkViewModel Set all GNSS support failed: ${e.message}")
    }
}
