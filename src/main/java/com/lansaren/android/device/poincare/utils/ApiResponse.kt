/*
 * Wraps a response of code, status text and typed data, and exposes them through BaseResponse's
 * accessors.
 */
package com.lansaren.android.device.poincare.utils

import com.lansaren.android.device.poincare.entity.BaseResponse

/**
 * 接口返回实体数据,三个字段：code,status,data
 */
class ApiResponse<T> : BaseResponse<T>() {
    /**
     * code
     */
    var code: Int = 0
    /**
     * 错误文本.
     */
    var status: String = ""
    var data: T? = null

    override fun getResponseCode(): Int = code

    override fun getResponseData(): T? = data

    override fun getResponseMsg(): String = status

    /**
     * Success needs both code 0 and non-null data, so a code-0 reply with no data counts as a
     * failure.
     */
    override fun isSucces(): Boolean = code == 0 && data!=null

    /**
     * The type argument is erased, so two instances with equal code, status and data are equal
     * whatever T they were declared with.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ApiResponse<*>) return false

        if (code != other.code) return false
        if (status != other.status) return false
        if (data != other.data) return false

        return true
    }

    /**
     * Matches equals: it mixes code, status and data with factor 31, and null data adds 0.
     */
    override fun hashCode(): Int {
        var result = code
        result = 31 * result + status.hashCode()
        result = 31 * result + (data?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ApiResponse(code=$code, status=$status, data=$data)"
    }


}
