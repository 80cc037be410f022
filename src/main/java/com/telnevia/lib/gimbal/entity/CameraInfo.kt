/*
 * Camera id and name plus three minimum version strings, empty by default.
 */
package com.telnevia.lib.gimbal.entity

import androidx.annotation.Keep

@Keep
data class CameraInfo(val cameraId: Int, val name: String) {
    var minGimbalVersion: String = ""
    var minKeyboardVersion: String = ""
    var minBluetoothVersion: String = ""
}
