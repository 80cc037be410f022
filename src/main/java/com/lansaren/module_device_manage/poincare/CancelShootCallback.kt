/*
 * A single shared callback for cancelling a shoot that does nothing on success and only logs a
 * module error, under the startPoincareShoot label.
 */
package com.lansaren.module_device_manage.poincare

import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleException

object CancelShootCallback : (ModuleException?) -> Unit {
    override fun invoke(result: ModuleException?) {
        when (result) {
            null -> Unit
            else -> RsLog.logDefault("startPoincareShoot moduleError $result")
        }
    }
}
