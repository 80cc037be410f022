/*
 * Receives an async module call's outcome: an error or reply values.
 */
package com.lansaren.android.module

interface ModuleCallback {
    fun onReply(error: ModuleException? = null, vararg args: Any?)
}
