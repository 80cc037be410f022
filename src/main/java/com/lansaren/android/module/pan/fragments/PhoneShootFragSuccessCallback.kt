/*
 * Bridges a one-argument success callback into a suspended coroutine by resuming the held
 * continuation with the result. A continuation may be resumed only once, so each instance should
 * be invoked once.
 */
package com.lansaren.android.module.pan.fragments

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * 一张图上传完成后的回调
 */
internal class PhoneShootFragSuccessCallback(private val continuation: Continuation<Boolean>) :
    (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        continuation.resume(success)
    }
}
