/*
 * Stand-in for the BLE peripheral model of wandersnail's easyble-x (cn.wandersnail.ble.Device), which no
 * registry serves. Only what the app's callers use: subclasses (device/pan/rs/RsDevice, the gimbal SDK's
 * BleDevice) build it from the Android BluetoothDevice or through the Parcelable constructor.
 */
package cn.wandersnail.ble;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class Device implements Parcelable {
    private BluetoothDevice originDevice;
    private String name = "";
    private String address = "";
    ConnectionState connectionState = ConnectionState.DISCONNECTED;

    public Device(BluetoothDevice originDevice) {
        this.originDevice = originDevice;
        if (originDevice != null) {
            String n = originDevice.getName();
            this.name = n == null ? "" : n;
            this.address = originDevice.getAddress();
        }
    }

    protected Device(Parcel in) {
        if (in != null) {
            readFromParcel(in);
        }
    }

    public void readFromParcel(Parcel in) {
        originDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        name = in.readString();
        address = in.readString();
        connectionState = ConnectionState.values()[in.readInt()];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(originDevice, flags);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeInt(connectionState.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BluetoothDevice getOriginDevice() {
        return originDevice;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String getAddress() {
        return address;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    public boolean isConnected() {
        return connectionState == ConnectionState.SERVICE_DISCOVERED || connectionState == ConnectionState.CONNECTED;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Device)) return false;
        return address != null && address.equals(((Device) o).address);
    }

    @Override
    public int hashCode() {
        return address == null ? 0 : address.hashCode();
    }
}
