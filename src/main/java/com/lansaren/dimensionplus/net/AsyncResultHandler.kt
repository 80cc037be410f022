/*
 * Resumes a suspended coroutine by passing each RsData it receives, for example from
 * AsyncExecutor, to resumeIfActive on the continuation it holds.
 */
package com.lansaren.dimensionplus.net

import com.lansaren.android.structure.resumeIfActive
import kotlinx.coroutines.CancellableContinuation

class AsyncResultHandler<T>(private val continuation: CancellableContinuation<DataRepository.RsData<out T>>) :
    (DataRepository.RsData<out T>) -> Unit {

    override fun invoke(it: DataRepository.RsData<out T>) {
        continuation.resumeIfActive(it)
    }
}
