/*
 * Turns library connection states into integer codes: disconnected is 3, services discovered is 2,
 * released is 4, and every other state is 1.
 */
package com.telnevia.lib.gimbal.ble

import cn.wandersnail.ble.ConnectionState

internal object ConnectionStateMapper {
    /** The object itself, as some callers name it. */
    val instance get() = this

    fun toStateCode(state: ConnectionState): Int {
        return when (state) {
            ConnectionState.DISCONNECTED -> 3
            ConnectionState.SERVICE_DISCOVERED -> 2
            ConnectionState.RELEASED -> 4
            else -> 1
        }
    }
}
