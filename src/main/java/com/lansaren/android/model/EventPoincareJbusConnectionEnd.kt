/*
 * Connection event that carries a device id and an optional RsException.
 */
package com.lansaren.android.model

data class EventPoincareJbusConnectionEnd(
    val deviceId: String,
    val exception: RsException?
) : ConnectionEventModel()
