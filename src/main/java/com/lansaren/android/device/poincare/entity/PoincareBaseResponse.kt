/*
 * Wraps a device reply's success flag, optional error and result, and maps them onto the
 * BaseResponse accessors.
 */
package com.lansaren.android.device.poincare.entity

import androidx.annotation.Keep

@Keep
data class PoincareBaseResponse<T>(
    val Success: Boolean,
    val Error: PoincareErrorModel?,
    val Result: T,
) : BaseResponse<T>() {
    override fun isSucces(): Boolean {
        return Success
    }

    override fun getResponseCode(): Int {
        // Success always gives code 0, and a failed reply with no Error object gives -1.
        return if (Success)0 else Error?.Code?:-1
    }

    override fun getResponseMsg(): String {
        return Error?.String?:"Unknown Error"
    }

    override fun getResponseData(): T {
        return Result
    }
}
