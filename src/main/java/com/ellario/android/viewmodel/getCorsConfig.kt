/*
 * Asks the RTK module for its CORS configuration and logs the request; any exception is caught and
 * logged with its message instead of being rethrown.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.log.RsLog

internal suspend fun getCorsConfig(viewModel: RtkViewModel) {
    try {
        viewModel.rtkModule.rtkManager.getAccount()
        RsLog.I("RtkViewModel Getting CORS config")
    } catch (e: Exception) {
        RsLog.I("RtkViewModel Get CORS config failed: ${e.message}")
    }
}
