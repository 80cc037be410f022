package com.lansaren.android.device.poincare.entity

/**
 * Common shape of a device HTTP response: success flag, code, message and payload.
 */
abstract class BaseResponse<T> {
    abstract fun isSucces(): Boolean

    abstract fun getResponseCode(): Int

    abstract fun getResponseMsg(): String

    abstract fun getResponseData(): T?
}
