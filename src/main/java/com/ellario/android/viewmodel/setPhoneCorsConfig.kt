/*
 * Follows the same flow as the CORS setter but calls the module's phone variant, passing the five
 * connection fields unchanged.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.log.RsLog

internal suspend fun setPhoneCorsConfig(
    viewModel: RtkViewModel,
    ip: String,
    port: String,
    user: String,
    password: String,
    source: String
) {
    try {
        viewModel.rtkModule.rtkManager.setPhoneAccount(ip, port, user, password, source)
        // Logs every field except the password, and only after the module call returns without
        // throwing.
        RsLog.I("RtkViewModel Setting phone CORS config: ip=$ip, port=$port, user=$user, source=$source")
    } catch (e: Exception) {
        RsLog.I("RtkViewModel Set phone CORS config failed: ${e.message}")
    }
}
