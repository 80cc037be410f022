/*
 * Static helpers that answer network questions for the app: whether Wi-Fi is on and active, the
 * current SSID and DHCP gateway address, whether that SSID matches known camera hotspot name
 * patterns, and whether the active network has validated internet access. Most camera checks go
 * through getConnectedWifiName, which strips quotes from the SSID and falls back to the
 * configured-network list when the live name is empty or a placeholder. The stricter checks first
 * require the radio to be on and Wi-Fi to be the active network. The only mutable shared state is
 * releaseBuild, which isLansarenDevice reads on every call. A block of one-line methods near the
 * end repeats the main checks under other names.
 */
package com.lansaren.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lansaren.android.Debug;
import com.lansaren.android.log.RsLog;

import java.util.Locale;

public class NetWorkUtil {
    // When false, "poincare" hotspots are also treated as Lansaren devices
    public static Boolean releaseBuild = true;
    public static int wifiDisabledCode = 10001;
    public static int wifiNotConnectedCode = 10002;
    public static int wifiNoPermissionCode = 10003;
    public static final int REQUEST_CODE_NETWORK_RECOVER = 10004;
    public static final int REQUEST_CODE_RECONNECT_NETWORK = 10005;
    public static final int REQUEST_CODE_NEED_OPEN_NETWORK = 10006;

    /**
     * Any attempt to instantiate throws, so the class is used only through its static members.
     */
    public NetWorkUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    @Nullable
    public static String getConnectedWifiGatewayIp(Context context) {
        // Any exception in the lookup, including from the system services, is logged and turned
        // into null, so callers see null for every failure.
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            boolean wifiEnable = isWifiEnabled(context);
            if (wifiEnable) {
                // The DHCP gateway is an int with the first octet in the lowest byte;
                // longToIpString widens it to long and decodes it byte by byte.
                int gatewayIp = wifiManager.getDhcpInfo().gateway;
                String gatewayIpString = longToIpString(gatewayIp);

                // longToIpString returns "" for a zero gateway, which happens while not connected,
                // so that case also ends as null here.
                if (TextUtils.isEmpty(gatewayIpString) || gatewayIpString != null && gatewayIpString.contains("unknow")) {
                    return null;
                } else {
                    RsLog.logDefault("getConnectedWifiGetwayIp getwayIp = " + gatewayIpString);
                    return gatewayIpString;
                }
            } else {
                RsLog.logDefault("getConnectedWifiGetwayIp wifiEnable = false");
                return null;
            }
        } catch (Exception e) {
            Debug.logException(e);
            return null;
        }
    }

    @Nullable
    public static String getConnectedWifiName(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            boolean wifiEnable = isWifiEnabled(context);
            if (wifiEnable) {
                // getSSID wraps a real name in double quotes and returns a placeholder containing
                // "unknown" when the name is hidden from the app; the quotes are removed and the
                // placeholder sends the lookup to getConfiguredWifiSsid.
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String ssid = wifiInfo != null ? wifiInfo.getSSID().replace("\"", "") : null;
                if (TextUtils.isEmpty(ssid) || ssid != null && ssid.contains("unknow")) {
                    return getConfiguredWifiSsid(context);
                } else {
                    return ssid;
                }
            } else {
                RsLog.logDefault("getConnectedWifiName wifiEnable = false");
                return null;
            }
        } catch (Exception e) {
            Debug.logException(e);
            return null;
        }
    }

    public static String getConfiguredWifiSsid(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        // The network id of the live connection is matched against the saved configurations below;
        // it is -1 when not connected, so no entry matches and the original SSID is kept.
        int networkId = wifiInfo.getNetworkId();
        // Without fine location permission the method returns "" before reading the configured
        // networks, and callers treat that like no Wi-Fi.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        // If several saved entries share the id, the last one wins; with no match, the quoted live
        // SSID read above is returned with its quotes stripped.
        for (WifiConfiguration currentNetwork : wm.getConfiguredNetworks()) {
            if (currentNetwork.networkId == networkId) {
                ssid = currentNetwork.SSID;
            }
        }
        ssid = ssid.replace("\"", "");
        return ssid;
    }

    /**
     * @return 2 if GPS is enabled, 1 if only network location is enabled, 0 otherwise
     */
    public static int getLocationType(Context context) {
        // GPS is checked before the network provider, so 2 is returned whenever GPS is on even if
        // both are enabled; a missing LocationManager gives 0.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) return 2;
            else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) return 1;
        }

        return 0;
    }

    public static boolean isLansarenDevice(Context context) {
        // This check does not require Wi-Fi to be the active network, only that a name can be read
        // while the radio is on.
        String wifiName = NetWorkUtil.getConnectedWifiName(context);
        if (TextUtils.isEmpty(wifiName)) { // 如果都没连接WIFI
            return false;
        }
        String wifiNameLowerCase = wifiName.toLowerCase(Locale.ROOT);
        // releaseBuild is unboxed here, so it must not be null when this runs.
        Boolean isPoincare = wifiNameLowerCase.startsWith("poincare") && !releaseBuild;
        // Matching is on the lowercased name: some patterns must be prefixes, such as "one x", "x3
        // " with its trailing space, or "panox", while others may appear anywhere, such as
        // "lansaren-camera" or "theta". "ONE X2 1234" therefore matches, but "My ONE X" does not.
        return wifiNameLowerCase.startsWith("one x2") || wifiNameLowerCase.contains("lansaren-camera") ||
                wifiNameLowerCase.contains("vr-camera") || wifiNameLowerCase.contains("direct-lansaren")
                || wifiNameLowerCase.startsWith("one x") || wifiNameLowerCase.startsWith("one rs") || wifiNameLowerCase.contains("theta")
                || wifiNameLowerCase.startsWith("xhw_") || wifiNameLowerCase.startsWith("123kf_") || wifiNameLowerCase.startsWith("trisio")
                || wifiNameLowerCase.startsWith("x3 ") || wifiNameLowerCase.startsWith("x4 ") || wifiNameLowerCase.startsWith("panox") || isPoincare;
    }


    /**
     * 判断是否有网络连接
     *
     * @param context context
     * @return 是否联网
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // The active network info is preferred; the bound-network branch below runs only when
        // there is no connected active network.
        NetworkInfo mNetworkInfo = manager.getActiveNetworkInfo();//获取激活的网络连接信息
        Network network = manager.getBoundNetworkForProcess();
        // Once the active info reports connected, the result depends on its state alone and the
        // bound-network branch is not tried.
        if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
            if (mNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        } else if (network != null) {
            // Reached when the process is bound to a specific network but no connected active
            // network was reported; any Wi-Fi, cellular or Ethernet transport counts as connected,
            // whether or not it reaches the internet.
            NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(network);//获取指定网络连接的功能
            if (networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The checks run in order: radio on, active network is Wi-Fi, then the name. Only the three
     * Lansaren name patterns match here.
     */
    public static boolean isConnectedToLansarenCamera(Context context) {
        boolean wifiNetworkActive = isWifiEnabled(context);
        if (!wifiNetworkActive) return false;
        wifiNetworkActive = isWifiNetworkActive(context);
        if (!wifiNetworkActive) return false;
        String wifiName = getConnectedWifiName(context);
        if (TextUtils.isEmpty(wifiName)) return false;
        return NetWorkUtilKotlin.INSTANCE.isLansarenCameraWifi(wifiName);
    }

    /**
     * 判断是否连接移动网络
     */
    public static synchronized boolean isMobileNetworkActive(Context context) {
        // The whole method is synchronized on the NetWorkUtil class, unlike the matching Wi-Fi
        // check, and uses the application context.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) return false;
        int type = networkInfo.getType();
        if (type == ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        return false;
    }

    /**
     * This is true for any named network that matches none of the Lansaren patterns.
     * isLansarenDevice reads the SSID a second time.
     */
    public static boolean isThirdPartyWifi(Context context) {
        String connectedWifiName = NetWorkUtil.getConnectedWifiName(context);
        // Names containing "unknow" are excluded as well, because the fallback in
        // getConnectedWifiName can still return the system placeholder name.
        return !NetWorkUtil.isLansarenDevice(context) && (!TextUtils.isEmpty(connectedWifiName) && !connectedWifiName.toLowerCase().contains("unknow"));
    }

    public static boolean isLegacyNetwork(Context context) {
        return false;
    }

    public static boolean isOneXWifiConnected(Context context) {
        // Same radio and active-network gates as isConnectedToLansarenCamera, followed by a name
        // list that covers only the prefixes plus "theta". It does not include "lansaren-camera",
        // "vr-camera", "direct-lansaren", "panox" or "poincare".
        boolean wifiNetworkActive = isWifiEnabled(context);
        if (!wifiNetworkActive) return false;
        wifiNetworkActive = isWifiNetworkActive(context);
        if (!wifiNetworkActive) return false;
        String wifiNameLowerCase = getConnectedWifiName(context);
        if (TextUtils.isEmpty(wifiNameLowerCase)) return false;
        wifiNameLowerCase = wifiNameLowerCase.toLowerCase(Locale.ROOT);
        return wifiNameLowerCase.startsWith("one x2") || wifiNameLowerCase.startsWith("one x") || wifiNameLowerCase.startsWith("one rs") || wifiNameLowerCase.contains("theta")
                || wifiNameLowerCase.startsWith("xhw_") || wifiNameLowerCase.startsWith("123kf_") || wifiNameLowerCase.startsWith("trisio") || wifiNameLowerCase.startsWith("x3 ") || wifiNameLowerCase.startsWith("x4 ");
    }

    public static boolean isPoincareWifiConnected(Context context) {
        boolean wifiNetworkActive = isWifiEnabled(context);
        if (!wifiNetworkActive) return false;
        wifiNetworkActive = isWifiNetworkActive(context);
        if (!wifiNetworkActive) return false;
        String wifiNameLowerCase = getConnectedWifiName(context);
        if (TextUtils.isEmpty(wifiNameLowerCase)) return false;
        wifiNameLowerCase = wifiNameLowerCase.toLowerCase(Locale.ROOT);
        // Unlike isLansarenDevice, this needs "poincare-" with the hyphen anywhere in the name,
        // and it ignores releaseBuild.
        return wifiNameLowerCase.contains("poincare-");
    }

    /**
     * 判断是否连接wifi网络
     */
    public static boolean isWifiNetworkActive(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) return false;
        int type = networkInfo.getType();
        // Only the network type of the active connection is checked, not whether it reaches the
        // internet.
        if (type == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    public static boolean isWifiEnabled(Context context) {
        // This reports whether the Wi-Fi radio is switched on, not whether a network is joined;
        // every SSID and gateway lookup above is gated on it.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    public static String longToIpString(long i) {
        if (i == 0) {
            return "";
        }
        StringBuffer buf = new StringBuffer();
        buf.append(String.valueOf((int) (i & 0xFF)));
        buf.append('.');
        buf.append(String.valueOf((int) ((i >> 8) & 0xFF)));
        buf.append('.');
        buf.append(String.valueOf((int) ((i >> 16) & 0xFF)));
        buf.append('.');
        buf.append(String.valueOf((int) ((i >> 24) & 0xFF)));
        return buf.toString();
    }

    static public void openWifiSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // NEW_TASK is needed so the settings screen can be started from a non-Activity context
        // such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static public void openWifiSettingsForResult(Activity activity, int resultCode) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // The resultCode parameter is used as the request code that comes back to the activity's
        // onActivityResult.
        activity.startActivityForResult(intent, resultCode);
    }

    static public void setReleaseBuild(Boolean releaseBuild) {
        NetWorkUtil.releaseBuild = releaseBuild;
    }

    // ---------------------------------------------------------------- other names of the checks above

    public static String getNetWorkName(Context context) {
        return getConnectedWifiName(context);
    }

    public static boolean isCameraDevice(Context context) {
        return isLansarenDevice(context);
    }

    public static boolean isCameraHotspot(Context context) {
        return isLansarenDevice(context);
    }

    public static boolean isCameraWifi(Context context) {
        return isLansarenDevice(context);
    }

    public static boolean isDeviceNetwork(Context context) {
        return isLansarenDevice(context);
    }

    public static boolean isConnectedToDeviceWifi(Context context) {
        return isLansarenDevice(context);
    }

    public static boolean isConnectedToCamera(Context context) {
        return isConnectedToLansarenCamera(context);
    }

    public static boolean isConnectedToGaloisDevice(Context context) {
        return isConnectedToLansarenCamera(context);
    }

    public static boolean isConnectedToGaloisWifi(Context context) {
        return isConnectedToLansarenCamera(context);
    }

    public static boolean isMobileConnected(Context context) {
        return isMobileNetworkActive(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        return isWifiNetworkActive(context);
    }

    /**
     * True when there is no active network, or the active network has no validated internet access
     * (for example a camera hotspot).
     */
    public static boolean isNetworkBlocked(Context context) {
        if (context == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return true;
        }
        // Unlike isNetworkConnected, this uses only the default active network and ignores any
        // network bound to the process.
        Network network = manager.getActiveNetwork();
        if (network == null) {
            return true;
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
        return capabilities == null
                || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    public static boolean isNetworkRestricted(Context context) {
        return isNetworkBlocked(context);
    }

    /**
     * Connected to a network that gives no internet access.
     */
    public static boolean isLocalOnlyNetwork(Context context) {
        // Example: joined to a camera hotspot that has no internet, isNetworkConnected sees the
        // Wi-Fi transport, but the network lacks the validated capability, so both calls are true.
        return isNetworkConnected(context) && isNetworkBlocked(context);
    }

    public static boolean isNetworkLimited(Context context) {
        return isLocalOnlyNetwork(context);
    }

    public static void openWifiSetting(Context context) {
        openWifiSettings(context);
    }

    public static boolean reconnect(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Returns false when there is no WifiManager; otherwise it returns whether the reconnect
        // request was accepted, not whether a connection was made.
        return wifiManager != null && wifiManager.reconnect();
    }
}
