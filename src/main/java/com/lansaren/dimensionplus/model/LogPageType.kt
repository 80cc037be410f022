/*
 * Four log page kinds, each carrying a fixed integer value from 1 to 4.
 */
package com.lansaren.dimensionplus.model

public enum class LogPageType(val value: Int) {
    DeviceConnectList(1),
    NewDeviceConnect(2),
    ProjectDeviceConnect(3),
    ProjectDeviceConnectPassive(4);
}
