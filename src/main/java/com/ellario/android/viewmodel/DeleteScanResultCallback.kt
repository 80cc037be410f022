/*
 * Ends a suspended delete call by resuming its continuation with true whenever the module reports
 * back. Both the result and the exception are ignored, so a waiting coroutine sees true even when
 * the delete failed.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.DeleteScanResult
import com.lansaren.android.module.ModuleException
import com.lansaren.android.structure.resumeIfActive
import kotlinx.coroutines.CancellableContinuation

internal class DeleteScanResultCallback(private val continuation: CancellableContinuation<Boolean>) :
    (DeleteScanResult?, ModuleException?) -> Unit {
    override fun invoke(result: DeleteScanResult?, exception: ModuleException?) {
        // 不判断删除结果，直接回调成功
        continuation.resumeIfActive(true)
    }
}
