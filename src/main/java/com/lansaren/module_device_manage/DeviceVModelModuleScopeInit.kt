/*
 * Creates a ModuleScope on the RsBase application and hands it to ModuleService.obtainServer
 * before returning it. The caller therefore receives a scope that has already been passed on.
 */
package com.lansaren.module_device_manage

import com.lansaren.android.base.RsBase
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.ModuleService

/**
 * desc   : 服务
 *
 */
internal object DeviceVModelModuleScopeInit : () -> ModuleScope {
    override fun invoke(): ModuleScope {
        val moduleScope = ModuleScope(RsBase.instance.application)
        ModuleService.instance.obtainServer(moduleScope)
        return moduleScope
    }
}
