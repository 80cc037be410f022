/*
 * Gson wrapper whose JSON nests the monitor fields under the single key "E".
 */
package com.lansaren.android.device.galois4.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MonitorData(@SerializedName("E") val data: MonitorDataInner)
