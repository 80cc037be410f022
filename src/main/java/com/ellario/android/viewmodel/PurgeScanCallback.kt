/*
 * Completion callback for a purge. It only logs the exception, which is null when there is no
 * error, and changes no state.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleException

internal object PurgeScanCallback : (ModuleException?) -> Unit {
    override fun invoke(exception: ModuleException?) {
        RsLog.loge("清理伽罗华tar $exception")
    }
}
