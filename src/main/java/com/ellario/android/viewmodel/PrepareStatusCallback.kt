/*
 * Logs a prepare-status response and then forwards it unchanged to `callback`. The exception is
 * passed through as the wider `Throwable` type that `callback` accepts.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.GaloisBasePrepareStatus
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleException

internal class PrepareStatusCallback(
    private val callback: (result: GaloisBasePrepareStatus?, exception: Throwable?) -> Unit
) : (GaloisBasePrepareStatus?, ModuleException?) -> Unit {
    override fun invoke(status: GaloisBasePrepareStatus?, exception: ModuleException?) {
        RsLog.loge("getPrepareStatus $status $exception")
        callback(status, exception)
    }

}
