/*
 * Stand-in for wandersnail's easyble-x (cn.wandersnail.ble.RequestType), which no registry serves.
 */
package cn.wandersnail.ble;

public enum RequestType {
    READ_CHARACTERISTIC,
    WRITE_CHARACTERISTIC,
    SET_NOTIFICATION
}
