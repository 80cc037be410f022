/*
 * Connection event that carries only a device id, with no type or error.
 */
package com.lansaren.android.model

data class EventPoincareJbusConnectionStart(
    val deviceId: String
) : ConnectionEventModel()
