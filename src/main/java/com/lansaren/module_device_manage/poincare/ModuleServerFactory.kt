/*
 * Gives back the scope's ModuleServer on each invocation and throws if the scope returns none.
 */
package com.lansaren.module_device_manage.poincare

import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.ModuleServer

internal class ModuleServerFactory(
    private val moduleScope: ModuleScope
) : () -> ModuleServer {
    override fun invoke(): ModuleServer = moduleScope.server()!!
}
