/*
 * Raises a loading flag for as long as a suspending block runs.
 */
package com.lansaren.android.structure

import com.lansaren.android.structure.viewmodel.RsViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * 打开 loading，执行 block 后关闭 loading
 */
suspend fun CoroutineScope.launchWithLoading(
    model: RsViewModel,
    block: suspend CoroutineScope.() -> Unit
) {
    model.commonViewModel?.mutableFlag?.value = true
    // The finally clears the flag even if block throws or is cancelled; a null commonViewModel
    // makes both writes no-ops.
    try {
        block()
    } finally {
        model.commonViewModel?.mutableFlag?.value = false
    }
}
