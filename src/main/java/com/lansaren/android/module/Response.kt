/*
 * Base response for calls with no result data; its callback forwards only the error and ignores
 * any data.
 */
package com.lansaren.android.module

open class Response : BaseResponse() {

    fun toCallback(function: (ModuleException?) -> Unit): ModuleCallback {
        return object : ModuleCallback {
            override fun onReply(e: ModuleException?, vararg data: Any?) {
                function(e)
            }
        }
    }
}
