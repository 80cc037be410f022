/*
 * Adapts a two-value handler to ModuleCallback. On error both values are null; otherwise the first
 * two reply values are cast and passed in order.
 */
package com.lansaren.android.module

class Response2<D1, D2> : Response() {

    fun toCallback(function: (D1?, D2?, ModuleException?) -> Unit): ModuleCallback {
        return object : ModuleCallback {
            override fun onReply(e: ModuleException?, vararg data: Any?) {
                if(e != null){
                    function(null, null, e)
                }else{
                    val d1 = data[0] as D1
                    val d2 = data[1] as D2
                    function(d1, d2, null)
                }
            }
        }
    }
}
