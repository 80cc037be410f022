/*
 * Represents a failed or bodiless call, holding any parsed ErrorResponse, possibly null.
 */
package com.lansaren.android.module.device.osc.api

import com.lansaren.android.module.device.osc.model.ErrorResponse

data class ApiErrorResponse<T>(val body: ErrorResponse?) : ApiResponse<T>()
