/*
 * Exception with a fixed built-in message; it takes no constructor arguments.
 */
package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

@Keep
class CameraNotConnectException : Exception("相机未连接")
