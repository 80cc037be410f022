/*
 * Device subclass for the pan head, built through the Parcel constructor with a null parcel.
 */
package com.lansaren.android.device.pan.rs;

import android.os.Parcel;

import cn.wandersnail.ble.Device;

public class RsDevice extends Device {
    protected RsDevice() {
        super((Parcel) null);
    }
}
