/*
 * Scope shared by the modules: it carries the Context, holds an optional ModuleServer set by
 * bindServer, and sends each lifecycle event to its listeners in the order they were added.
 */
package com.lansaren.android.module

import android.content.Context

import androidx.annotation.Keep

/**
 * 模块的作用域
 */
@Keep
class ModuleScope(val context: Context) : ILifecycle {

    private val mLifecycles: MutableList<ILifecycle> = mutableListOf()

    fun addLifecycle(lifecycle: ILifecycle) {
        mLifecycles.add(lifecycle)
    }

    private var mModuleServer: ModuleServer? = null

    fun bindServer(moduleServer: ModuleServer) {
        mModuleServer = moduleServer
    }

    override fun onCreate() {
        mLifecycles.forEach { it.onCreate() }
    }

    override fun onDestroy() {
        mLifecycles.forEach { it.onDestroy() }
        // Clearing after dispatch means a destroyed scope forwards no later events.
        mLifecycles.clear()
    }

    override fun onPause() {
        mLifecycles.forEach { it.onPause() }
    }

    override fun onResume() {
        mLifecycles.forEach { it.onResume() }
    }

    fun server(): ModuleServer? {
        return mModuleServer
    }
}
