/*
 * Represents a call that threw instead of producing an HTTP response.
 */
package com.lansaren.android.module.device.osc.api

data class ApiExceptionResponse<T>(val throwable: Throwable) : ApiResponse<T>()
