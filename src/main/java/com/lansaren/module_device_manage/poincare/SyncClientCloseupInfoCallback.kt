/*
 * A shared singleton that only logs a non-null error; the message argument is never read, so
 * nothing is passed on.
 */
package com.lansaren.module_device_manage.poincare

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.PoincareOtherMessage
import com.lansaren.android.module.ModuleException

internal object SyncClientCloseupInfoCallback :
    (PoincareOtherMessage?, ModuleException?) -> Unit {

    override fun invoke(data: PoincareOtherMessage?, e: ModuleException?) {
        if (e != null) {
            RsLog.logDefault("syncClientCloseupInfo moduleError $e")
        }
    }

}
