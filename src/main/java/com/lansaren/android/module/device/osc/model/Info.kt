/*
 * Holds a device's self-description as immutable values, where only supportUrl and cameraId may be
 * null.
 */
package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

@Keep
data class Info(val manufacturer: String,
                val model: String,
                val serialNumber: String,
                val firmwareVersion: String,
                val supportUrl: String?,
                val gps: String,
                val gyro: String,
                val uptime: String,
                val api: List<String>,
                val endpoints: Endpoints,
                val apiLevel: List<Int>,
                val cameraId: String?) {
}
