/*
 * Builds one line of device details for the Collector. It covers package name, model, Android
 * release, brand, device ID, UUID, product and local IP addresses, each written as key=value and
 * joined by CollectorHelper.SEPARATOR. The IDs come from DeviceUtil, and the IP addresses come
 * from enumerating network interfaces. Collector caches the result, because shouldCache is
 * inherited as true.
 */
package com.cydetec.common.utils.collector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import androidx.annotation.Nullable;

import com.cydetec.common.utils.base.LogUtil;
import com.cydetec.common.utils.device.DeviceUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public final class DeviceCollector extends CollectorHandlerAdapter {
    private static final String ID = "Device info";

    private static final String PACKAGE_NAME = "PackageName";
    private static final String DEVICE_ID = "DeviceId";
    private static final String PHONE_MODEL = "PhoneModel";
    private static final String ANDROID_VERSION = "AndroidVersion";
    private static final String BRAND = "Brand";
    private static final String PRODUCT = "Product";
    private static final String UUID = "UUID";
    private static final String USER_IP = "UserIp";

    private final Context mContext;

    public DeviceCollector(Context context) {
        this.mContext = context;
    }

    @SuppressLint("HardwareIds")
    @Nullable
    private String getDeviceId() {
        return DeviceUtil.getDeviceID(mContext);
    }

    @SuppressLint("HardwareIds")
    @Nullable
    private String getUUID() {
        return DeviceUtil.getUUID(mContext);
    }

    /**
     * Lists every non-loopback address on every interface, IPv4 and IPv6 alike, joined by the
     * separator. The isFirst flag keeps a separator from leading the string. A SocketException is
     * logged, and whatever was gathered so far is returned, possibly empty.
     */
    private static String getLocalIpAddress() {
        StringBuilder resultBuilder = new StringBuilder();
        try {
            boolean isFirst = true;
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddress = intf.getInetAddresses(); enumIpAddress.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddress.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ipAddress = inetAddress.getHostAddress();
                        if (!isFirst) {
                            resultBuilder.append(CollectorHelper.SEPARATOR);
                        }
                        resultBuilder.append(ipAddress);
                        isFirst = false;
                    }
                }
            }
        } catch (SocketException e) {
            LogUtil.e(Collector.TAG, e.toString());
        }
        return resultBuilder.toString();
    }

    @Override
    public boolean canHandle(String id) {
        return ID.equalsIgnoreCase(id);
    }

    @Override
    public String collect() {
        // The pair order is fixed here. StringBuilder appends a null device ID or UUID as the text
        // "null".
        return new StringBuilder().append(PACKAGE_NAME).append("=").append(mContext.getPackageName())
                .append(CollectorHelper.SEPARATOR)
                .append(PHONE_MODEL).append("=").append(Build.MODEL)
                .append(CollectorHelper.SEPARATOR)
                .append(ANDROID_VERSION).append("=").append(Build.VERSION.RELEASE)
                .append(CollectorHelper.SEPARATOR)
                .append(BRAND).append("=").append(Build.BRAND)
                .append(CollectorHelper.SEPARATOR)
                .append(DEVICE_ID).append("=").append(getDeviceId())
                .append(CollectorHelper.SEPARATOR)
                .append(UUID).append("=").append(getUUID())
                .append(CollectorHelper.SEPARATOR)
                .append(PRODUCT).append("=").append(Build.PRODUCT)
                .append(CollectorHelper.SEPARATOR)
                .append(USER_IP).append("=").append(getLocalIpAddress())
                .toString();
    }

    @Override
    public String ID() {
        return ID;
    }
}
