/*
 * Declares a BaseResponse carrying a single type parameter T.
 */
package com.lansaren.android.module

class SyncResponse<T> : BaseResponse()
