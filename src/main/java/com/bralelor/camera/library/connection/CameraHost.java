/*
 * Holds the single camera host address used for connections and accepts only hosts from a fixed
 * list. The socket address and stream URL are derived from that host, and canConnectTo separately
 * screens Wi-Fi network names by prefix.
 */
package com.bralelor.camera.library.connection;

import android.text.TextUtils;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 相机IP地址存储器
 * 不允许使用自定义的IP地址
 */
public class CameraHost {
    public String host = null;
    public static ArrayList<String> knownHosts;

    public CameraHost() {
        // knownHosts is static but rebuilt by each constructor call, so setHost only sees the list
        // once an instance exists.
        knownHosts = new ArrayList<>();
        knownHosts.add("192.168.0.100");
        knownHosts.add("192.168.1.100");
    }

    public static CameraHost instance;

    synchronized public static CameraHost getInstance() {
        if (instance == null) {
            instance = new CameraHost();
        }
        return instance;
    }

    public String getHost() {
        return this.host;
    }

    public void setHost(String host) {
        // Blank values, and values not in the list after trimming, are ignored and the previous
        // host is kept.
        if (!TextUtils.isEmpty(host)) {
            host = host.trim();
            if (!TextUtils.isEmpty(host) && knownHosts.contains(host)) {
                this.host = host;
            }
        }
    }

    public InetSocketAddress toSocketAddress() {
        String host = this.host;
        // Returns null until an accepted host has been set, so callers must check before
        // connecting.
        if (!TextUtils.isEmpty(host)) {
            return new InetSocketAddress(host, 7022);
        } else {
            return null;
        }
    }

    /**
     * 判断 SSID 是否是指定许可的设备
     */
    public boolean canConnectTo(String ssid) {
        if (ssid == null) {
            return false;
        }

        String[] prefixArray = {"XHW", "123KF", "trisio"};
        for (String item : prefixArray){
            // Also matches a name that begins with a double quote before the prefix.
            String prefix2 = "\"" + item;
            if (ssid.startsWith(item) || ssid.startsWith(prefix2)) {
                return true;
            }
        }
        return false;
    }

    public String getRtspUrl() {
        // With no host set, %s renders the text null in the URL.
        return String.format(Locale.US, "rtsp://%s:8554/livestream/1", this.host);
    }
}
