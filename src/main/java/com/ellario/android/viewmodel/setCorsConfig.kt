/*
 * Sends the CORS server settings (ip, port, user, password, source) to the RTK module in a single
 * call, passing the strings unchanged.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.log.RsLog

internal suspend fun setCorsConfig(
    viewModel: RtkViewModel,
    ip: String,
    port: String,
    user: String,
    password: String,
    source: String
) {
    try {
        viewModel.rtkModule.rtkManager.setAccount(ip, port, user, password, source)
        // The log line includes every field except the password.
        RsLog.I("RtkViewModel Setting CORS config: ip=$ip, port=$port, user=$user, source=$source")
    } catch (e: Exception) {
        RsLog.I("RtkViewModel Set CORS config failed: ${e.message}")
    }
}
