package com.lansaren.dimensionplus.utils;

import android.location.Location;

import com.lansaren.android.base.RsBase;

/**
 * The app's no-argument front of com.cydetec.common.utils.device.DeviceUtil (the device ids the app
 * reports, see CommonIniter's LJQConfigApi), bound to the application context.
 */
public class DeviceUtil {

    public static String getUDID() {
        return com.cydetec.common.utils.device.DeviceUtil.getUDID(RsBase.application);
    }

    public static String getUdid() {
        return getUDID();
    }

    public static String getUuid() {
        return com.cydetec.common.utils.device.DeviceUtil.getUUID(RsBase.application);
    }

    public static Location getLastKnownLocation() {
        return com.cydetec.common.utils.device.DeviceUtil.getLocation(RsBase.application);
    }
}
