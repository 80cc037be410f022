/*
 * Wraps the library connection of a BleDevice behind the GimbalConnection interface, looking the
 * connection up afresh on every call instead of holding it.
 */
package com.telnevia.lib.gimbal.ble

import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.EasyBLE
import com.telnevia.lib.gimbal.transport.GimbalConnection
import com.telnevia.lib.gimbal.transport.GimbalDevice

internal class BleGimbalConnection(val bleDevice: BleDevice) : GimbalConnection {
    /**
     * Returns true once a reconnect has been requested, not once the link is up. It returns false
     * only when the connection is missing or released.
     */
    override fun connect(): Boolean {
        if (isDestroyed()) {
            return false
        }
        val connection = EasyBLE.getInstance().getConnection(bleDevice)
        if (connection != null) {
            connection.reconnect()
        }
        return true
    }

    /**
     * Once the connection is gone or reports RELEASED, connect and disconnect return false.
     */
    override fun destroy() {
        val connection = EasyBLE.getInstance().getConnection(bleDevice)
        connection?.release()
    }

    override fun disconnect(): Boolean {
        if (isDestroyed()) {
            return false
        }
        val connection = EasyBLE.getInstance().getConnection(bleDevice)
        if (connection != null) {
            connection.disconnect()
        }
        return true
    }

    override fun getDevice(): GimbalDevice {
        return bleDevice
    }

    override fun isDestroyed(): Boolean {
        val connection = EasyBLE.getInstance().getConnection(bleDevice)
        return connection == null || connection.connectionState == ConnectionState.RELEASED
    }

    override fun setAutoConnectEnabled(enabled: Boolean) {
        // Does nothing when no connection exists or it has no configuration.
        EasyBLE.getInstance().getConnection(bleDevice)?.connectionConfiguration?.setAutoReconnect(enabled)
    }
}
