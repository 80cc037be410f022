/*
 * Lazy delegate that reads the ModuleServer from the fragment's module scope on every access,
 * without caching it.
 */
package com.lansaren.android.structure

import com.lansaren.android.module.ModuleServer
import com.lansaren.android.structure.activity.BaseFragment

/**
 * 将 lazy 初始化 moduleServer 单独放在类做一层委托
 */
class ActivityModuleServerLazy : Lazy<ModuleServer> {
    /**
     * Must be assigned before value is read.
     */
    lateinit var fragment: BaseFragment
    override fun isInitialized(): Boolean {
        return true
    }

    override val value: ModuleServer
        get() {
            return fragment.moduleScope.server()!!
        }
}
