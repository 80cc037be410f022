/*
 * Holds process-wide app state in a singleton: the application context and flag suppliers, all
 * stored by init. The flag getters call their supplier on every read, so the values can change
 * while the app runs. The flag getters and the context accessors fail until init has run. Several
 * aliases return the same context under different names for Java callers.
 */
package com.lansaren.android.base

import android.content.Context
import androidx.annotation.StringRes

/**
 *
 *<b>Description:</b>
 *  公用环境
 * </p>
 */
object RsBase {
    /**
     * lateinit, so every context accessor below throws until init has assigned it.
     */
    lateinit var application: Context
    private var debugInvoker: (() -> Boolean)? = null
    private var sanBoxInvoker: (() -> Boolean)? = null
    private var httpsInvoker: (() -> Boolean)? = null
    private var testInvoker: (() -> Boolean)? = null
    /**
     * The non-null assertion throws NullPointerException if this is read before init.
     */
    val isDebug: Boolean
        get() = debugInvoker!!.invoke()

    val isSandBox: Boolean
        get() = sanBoxInvoker!!.invoke()

    /**
     * environment checks isTest before isSandBox, so when both suppliers return true the result is
     * test.
     */
    val isTest: Boolean
        get() = testInvoker!!.invoke()

    /**
     * Server environment named by the flags: "test", "sandbox" or "release".
     */
    val environment: String
        get() = if (isTest) "test" else if (isSandBox) "sandbox" else "release"

    @JvmField
    val instance: RsBase = this

    /**
     * Same as application; Java reads this field, set by init.
     */
    @JvmField
    var appContext: Context? = null

    val applicationContext: Context
        get() = application

    val context: Context
        @JvmName("context") get() = application

    fun getInstance(): RsBase = this

    @JvmName("application")
    fun getApplication(): Context = application

    fun getContext(): Context = application

    fun getAppContext(): Context = application

    @JvmName("isDebugValue")
    fun isDebug(): Boolean = isDebug

    fun isInitialized(): Boolean = initialized

    fun getString(@StringRes resId: Int): String = application.getString(resId)

    val extras: MutableMap<String, Any> = mutableMapOf()
    /**
     * Must run before any flag or context accessor is read. It stores context.applicationContext,
     * not the passed object, so an Activity given here is not retained.
     */
    fun init(
        context: Context,
        httpsInvoker: () -> Boolean,
        sanBoxInvoker: () -> Boolean,
        debugInvoker: () -> Boolean,
        testInvoker: () -> Boolean
    ) {
        initialized = true
        application = context.applicationContext
        appContext = application
        this.debugInvoker = debugInvoker
        this.httpsInvoker = httpsInvoker
        this.sanBoxInvoker = sanBoxInvoker
        this.testInvoker = testInvoker
    }

    /**
     * Becomes true on the first init and is never reset; only init can change it.
     */
    var initialized = false
        private set
}
