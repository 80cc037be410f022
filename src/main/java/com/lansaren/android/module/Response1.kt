/*
 * Adapts a typed one-value handler to ModuleCallback, passing either the error or the first reply
 * value.
 */
package com.lansaren.android.module

class Response1<D> : Response() {

    fun toCallback(function: (D?, ModuleException?) -> Unit): ModuleCallback {
        return object : ModuleCallback {
            @Suppress("UNCHECKED_CAST")
            override fun onReply(e: ModuleException?, vararg data: Any?) {
                if(e != null){
                    function(null, e)
                }else{
                    // Needs at least one data value; an empty reply throws an index exception
                    // here.
                    val d1 = data[0] as D
                    function(d1, null)
                }
            }
        }
    }
}
