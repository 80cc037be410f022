/*
 * Camera failure that carries the request path and a string error code.
 */
package com.lansaren.android.module.device.osc.imp.exceptions

import androidx.annotation.Keep

@Keep
open class CameraException(val path: String, val code: String, msg: String) : Exception(msg)
