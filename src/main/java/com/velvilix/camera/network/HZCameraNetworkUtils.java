/*
 * Works out the camera's IP address from the phone's Wi-Fi DHCP data and stores it in the shared
 * CameraHost. It tries the DHCP gateway first and falls back to an address built from the phone's
 * own IP.
 */
package com.velvilix.camera.network;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.bralelor.camera.library.connection.CameraHost;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;

public class HZCameraNetworkUtils {

    /** Context to play with. */
    private Context appContext;

    /**
     * Constructor.
     */
    public HZCameraNetworkUtils(Context context) {
        if (context != null) {
            // Stores the application context rather than the one passed in. A null context leaves
            // this null, and then no address is ever derived.
            this.appContext = context.getApplicationContext();
        }
    }

    /**
     * Convert the given integer value to an string address.
     * The integer value uses little endian.
     *
     * @param hostAddress the given integer value.
     * @return a string address.
     */
    private static String intToAddress(int hostAddress) {
        BigInteger ip = BigInteger.valueOf(hostAddress);
        // Reversing on little-endian hosts puts the int's low byte first. Example: 0x0101A8C0
        // reverses to 0xC0A80101, whose two's-complement bytes give 192.168.1.1. A zero value
        // yields a one-byte array, which getByAddress rejects, so null is returned.
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            ip = BigInteger.valueOf(Integer.reverseBytes(hostAddress));
        }

        byte[] addrBytes;
        addrBytes = ip.toByteArray();
        try {
            return InetAddress.getByAddress(addrBytes).getHostAddress();
        } catch (UnknownHostException e) {
            return null;
        }
    }

    /**
     * Get the camera address from Wi-Fi Manager.
     *
     * @return a string address.
     */
    public String obtainCameraAddressStr() {
        // Refreshes the host before reading it. If no address was derived, setHost is skipped and
        // the stored host is left untouched.
        setupCameraAddress();
        return CameraHost.getInstance().getHost();
    }

    public void setupCameraAddress() {
        String gatewayAddr = null;

        if (appContext != null) {
            WifiManager wifiManager =
                    (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            gatewayAddr = intToAddress(dhcpInfo.gateway);
        }
        if (TextUtils.isEmpty(gatewayAddr)) {
            if (appContext != null) {
                WifiManager wifiManager =
                        (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
                DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                // Keeps the low three bytes of the phone's own address and sets the high byte to a
                // fixed value. After the reversal in intToAddress, only the last octet differs
                // from the phone's subnet.
                gatewayAddr = intToAddress(((dhcpInfo.ipAddress) & (0x00ffffff)) | (0x64000000));
            } else {
                gatewayAddr = null;
            }
        }

        if (gatewayAddr != null) {
            CameraHost.getInstance().setHost(gatewayAddr);
        }
    }
}
