/*
 * Reports the result of a cancel-shoot request: success, or failure with an RsException.
 */
package com.lansaren.android.device.galois.callback

import com.lansaren.android.model.RsException

interface ShootCancelCallback {
    /**
     * 取消拍照结果回调
     */
    fun onSuccess()

    /**
     * 取消拍照失败回调
     */
    fun onCancelError(error: RsException)
}
