/*
 * Untyped four-value ModuleCallback: success forwards data[0] through data[3] as Any? without
 * casting, so at least four values are needed.
 */
package com.lansaren.android.module

class Response4Callback : ModuleCallback {

    // must be assigned before a reply arrives
    lateinit var function: ((Any?, Any?, Any?, Any?, ModuleException?) -> Unit)

    override fun onReply(e: ModuleException?, vararg data: Any?) {
        if(e != null){
            function(null, null, null, null, e)
        }else{
            function(data[0], data[1], data[2], data[3], null)
        }
    }
}
