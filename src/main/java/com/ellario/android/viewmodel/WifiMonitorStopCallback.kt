/*
 * Logs the exception it is given, or null, under a wifi_monitor stop message, and does nothing
 * else.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleException

val WifiMonitorStopCallback: (ModuleException?) -> Unit = {
    RsLog.logDefault("wifi_monitor stop $it")
}
