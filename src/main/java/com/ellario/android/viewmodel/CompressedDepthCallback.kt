/*
 * Adapts a two-argument module reply into a coroutine resume: invoke passes the string result,
 * possibly null, to resumeIfActive on the held continuation.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.module.ModuleException
import com.lansaren.android.structure.resumeIfActive
import kotlinx.coroutines.CancellableContinuation

class CompressedDepthCallback(
    private val continuation: CancellableContinuation<String?>
) : (String?, ModuleException?) -> Unit {

    override operator fun invoke(result: String?, e: ModuleException?) {
        continuation.resumeIfActive(result)
    }
}
