/*
 * Result holder with a success flag, nullable JSON body, error code and nullable message.
 */
package com.lansaren.android.device.galois4.entity

import androidx.annotation.Keep

@Keep
data class RsCppApiJsonResponse(
    val isSuccess:Boolean,
    val responseJson:String?,
    val errorCode:Int,
    val errorMsg: String?,
)
