/*
 * Single-method callback delivering a result or an RsException, either possibly null.
 */
package com.lansaren.android.device.galois.callback

import com.lansaren.android.model.RsException

fun interface InfoCallback<T> {
    fun onResult(result: T?, error: RsException?)
}
