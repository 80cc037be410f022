/*
 * Only type, index and maxIndex count for equality; payload, key, status and savePath are mutable
 * extras.
 */
package com.lansaren.android.device.galois4.entity

import androidx.annotation.Keep

@Keep
data class GaloisDownData(
    val type:String,
    val index:Int,
    val maxIndex:Int
){
    var payload:DownloadPayload?=null
    var key:String?=null
    var status:DownloadStatus=DownloadStatus.Init
    var savePath:String?=null
}
