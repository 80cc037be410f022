/*
 * Stand-in for the BLE peripheral model of wandersnail's easyble-x (cn.wandersnail.ble.Device), which no
 * registry serves. Only what the app's callers use: subclasses (device/pan/rs/RsDevice) build it through
 * the Parcelable constructor.
 */
package cn.wandersnail.ble;

import android.os.Parcel;

public class Device {
    protected Device(Parcel in) {
    }
}
