/*
 * Callback that writes each direct-connect result to the default log, tagged with the given name.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.log.RsLog
import com.lansaren.module.device.RsDeviceConnectResult

class DirectConnectLog(private val name: String) : (RsDeviceConnectResult) -> Unit {
    override fun invoke(it: RsDeviceConnectResult) {
        RsLog.logDefault("directConnect $name $it")
    }
}
