/*
 * Adapts the SDK operation callback to one lambda, which must be assigned first: success passes a
 * null error, and failure passes a Throwable reading msg(code).
 */
package com.calroto.android.push

import com.tencent.android.tpush.XGIOperateCallback

class QueryTagsCallback: XGIOperateCallback {

    lateinit var callback: (result: Any?, err: Throwable?) -> Unit

    override fun onFail(data: Any?, code: Int, msg: String?) {
        callback(data, Throwable("$msg($code)"))
    }

    override fun onSuccess(data: Any?, code: Int) {
        callback(data, null)
    }
}
