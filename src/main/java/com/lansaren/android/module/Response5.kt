/*
 * Adapts a five-value handler to ModuleCallback, passing five nulls plus the error on failure.
 */
package com.lansaren.android.module

class Response5<D1, D2, D3, D4, D5> : Response() {

    fun toCallback(function: (D1?, D2?, D3?, D4?, D5?, ModuleException?) -> Unit): ModuleCallback {
        return object : ModuleCallback {
            override fun onReply(e: ModuleException?, vararg data: Any?) {
                if(e != null){
                    function(null, null, null, null, null, e)
                }else{
                    // Casts to erased type parameters go unchecked here, so a wrong value type
                    // surfaces only when the handler receives it. Fewer than five values throws an
                    // index exception.
                    val d1 = data[0] as D1
                    val d2 = data[1] as D2
                    val d3 = data[2] as D3
                    val d4 = data[3] as D4
                    val d5 = data[4] as D5
                    function(d1, d2, d3, d4, d5, null)
                }
            }
        }
    }
}
