/*
 * Represents a successful call, holding a body that create only supplies when non-null.
 */
package com.lansaren.android.module.device.osc.api

data class ApiSuccessResponse<T>(val body: T) : ApiResponse<T>()
