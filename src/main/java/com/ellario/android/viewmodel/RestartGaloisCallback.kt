/*
 * Completion callback for a restart. It logs a failure line when an exception is present and
 * changes no state.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleException

internal object RestartGaloisCallback : (ModuleException?) -> Unit {
    override fun invoke(exception: ModuleException?) {
        exception?.run {
            RsLog.loge("相机重启失败")
        } ?: RsLog.loge("相机重启成功")
    }
}
