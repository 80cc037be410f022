/*
 * Lazy delegate that returns cachedServer when it is set and otherwise reads the server from the
 * activity's module scope on each access.
 */
package com.lansaren.android.structure

import com.lansaren.android.module.ModuleServer
import com.lansaren.android.structure.activity.BaseActivity

/**
 * 将 lazy 初始化 moduleServer 单独放在类做一层委托
 */
class ModuleServerLazy : Lazy<ModuleServer> {
    var cachedServer: ModuleServer? = null
    /**
     * Must be assigned before value is read, unless cachedServer is set.
     */
    lateinit var activity: BaseActivity

    override fun isInitialized(): Boolean {
        return true
    }

    override val value: ModuleServer
        get() {
            return cachedServer ?: activity.moduleScope.server()!!
        }
}
