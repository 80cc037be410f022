package com.lansaren.android.base

import android.content.Context

/**
 *
 *<b>Description:</b>
 *  公用环境
 * </p>
 */
object RsBase {
    lateinit var application: Context
    private var debugInvoker: (() -> Boolean)? = null
    private var sanBoxInvoker: (() -> Boolean)? = null
    private var httpsInvoker: (() -> Boolean)? = null
    private var testInvoker: (() -> Boolean)? = null
    val isDebug: Boolean
        get() = debugInvoker!!.invoke()

    val extras: MutableMap<String, Any> = mutableMapOf()
    /**
     * Must run before isDebug is read, since reading it earlier throws; each flag's invoker runs
     * on every read, so the value can change at runtime.
     */
    fun init(
        context: Context,
        httpsInvoker: () -> Boolean,
        sanBoxInvoker: () -> Boolean,
        debugInvoker: () -> Boolean,
        testInvoker: () -> Boolean
    ) {
        initialized = true
        // Keeps the application context, so an Activity passed in is not held.
        application = context.applicationContext
        this.debugInvoker = debugInvoker
        this.httpsInvoker = httpsInvoker
        this.sanBoxInvoker = sanBoxInvoker
        this.testInvoker = testInvoker
    }

    var initialized = false
        private set
}
