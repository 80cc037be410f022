/*
 * Stand-in for wandersnail's easyble-x (cn.wandersnail.ble.ConnectionState), which no registry serves.
 */
package cn.wandersnail.ble;

public enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    SCANNING_FOR_RECONNECTION,
    CONNECTED,
    SERVICE_DISCOVERING,
    SERVICE_DISCOVERED,
    RELEASED
}
