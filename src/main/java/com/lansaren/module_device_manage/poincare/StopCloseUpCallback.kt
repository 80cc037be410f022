package com.lansaren.module_device_manage.poincare

import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleException

/**
 * A stateless singleton that takes only an error and logs it; a null error does nothing.
 */
internal object StopCloseUpCallback :
    (ModuleException?) -> Unit {

    override fun invoke(e: ModuleException?) {
        if (e != null) {
            RsLog.logDefault("stopCloseUp moduleError $e")
        }
    }

}
