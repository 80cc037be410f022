/*
 * A single shared disconnect callback whose invoke ignores its module error argument.
 */
package com.lansaren.module_device_manage.poincare

import com.lansaren.android.module.ModuleException

object DisconnectCallback : (ModuleException?) -> Unit {
    override fun invoke(result: ModuleException?) {
    }
}
