/*
 * Static replacements for Android and Java calls that read device identifiers, network details,
 * location, clipboard, sensors and installed apps. Each takes the original receiver as its first
 * argument and returns what the platform call would, or an empty value. IMEI, IMSI, MEID, serial,
 * phone number, ICCID and hardware-address reads are always refused: they are recorded as
 * ACCESS_DENIED and return "" or null. The other methods pass straight through when
 * Utils.isFieldComplianceEnabled() is false. Otherwise they require consent from
 * MobileDataPrivacyComplianceManager and usually a foreground app, and they report each call to
 * PrivacyMonitorUploadManager with the platform owner, method name, JVM descriptor and a field
 * tag. SIM operator, Android ID, SSID, BSSID, IP address and clipboard values are cached in static
 * fields, each filled under its own lock object, so repeated calls can be answered without a
 * platform read.
 */
package com.ke.common.mobiledataprivacycompliance;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;

//移动数据隐私合规 插桩类
@Keep
public class MobileDataPrivacyComplianceHook {

    //sim运营商
    private static String sSimOperator = "";
    /**
     * An empty array used only as a monitor for the fill of sSimOperator. Each other LOCKER_ field
     * plays the same role for its own cached value and is never shared across values.
     */
    private static final byte[] LOCKER_SIM_OPERATOR = new byte[0];

    //android id
    private static String sAndroidID = "";
    /**
     * Guards the platform read and MMKV write of sAndroidID in getSecureString. sAndroidID is also
     * read outside the lock by getString and getSecureString, and it is written outside the lock
     * when MMKV already holds a value.
     */
    private static final byte[] LOCKER_ANDROID_ID = new byte[0];

    //wifi ssid
    private static long sSsidLastRequestTime = 0;
    /**
     * An empty string means no SSID is cached. Together with sSsidLastRequestTime it forms the
     * 1500 ms TIME_DISTANCE_MILLIS cache used by getSSID.
     */
    private static String sSsid = "";
    private static final byte[] LOCKER_SSID = new byte[0];

    //wifi bssid
    private static long sBssidLastRequestTime = 0;
    /**
     * Same scheme as sSsid for the BSSID: empty means not cached, and the value is valid for 1500
     * ms after sBssidLastRequestTime.
     */
    private static String sBssid = "";
    private static final byte[] LOCKER_BSSID = new byte[0];

    //ipAddress
    private static long sIpAddressLastRequestTime = 0;
    /**
     * Zero marks "nothing cached". An address that really is 0 is therefore never served from the
     * cache and is re-read on every call that passes the checks.
     */
    private static int sIpAddress = 0;
    private static final byte[] LOCKER_IPADDRESS = new byte[0];

    //剪切板请求间隔
    private static final int PRIMARY_CLIP_TIME_DISTANCE_MILLIS = 3000;
    /**
     * Monitor for the clipboard refill. It is separate from the other lockers, so a slow clipboard
     * read never blocks the Wi-Fi or SIM hooks.
     */
    private static final byte[] LOCKER_PRIMARY_CLIP = new byte[0];
    /**
     * The last ClipData handed out, or null when nothing is cached. It is reused for
     * PRIMARY_CLIP_TIME_DISTANCE_MILLIS (3000 ms) counted from sPrimaryClipLastRequestTime, twice
     * the window used for the Wi-Fi values.
     */
    private static ClipData sPrimaryClip = null;
    private static long sPrimaryClipLastRequestTime = 0L;

    //请求间隔
    private static final int TIME_DISTANCE_MILLIS = 1500;

    /**
     * 获取IMEI
     */
    @SuppressLint({"NewApi", "MissingPermission"})
    public static String getImei(TelephonyManager telephonyManager) {
        // The receiver is never touched. The call is recorded as ACCESS_DENIED under the IMEI tag
        // with the no-argument descriptor, and "" is returned whatever the compliance switch or
        // consent state.
        PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                PrivacyMonitorUploadManager.RiskType.ACCESS_DENIED,
                "android.telephony.TelephonyManager", "getImei", "()Ljava/lang/String;",
                "IMEI");
        return "";
    }

    @SuppressLint({"MissingPermission", "NewApi"})
    public static String getImei(TelephonyManager telephonyManager, int slotIndex) {
        // Same refusal as the no-argument form. Only the descriptor differs, with (I) for the slot
        // argument, so the reports can tell the overloads apart. slotIndex is ignored.
        PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                PrivacyMonitorUploadManager.RiskType.ACCESS_DENIED,
                "android.telephony.TelephonyManager", "getImei", "(I)Ljava/lang/String;",
                "IMEI");
        return "";
    }

    /**
     * 获取IMEI
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId(TelephonyManager telephonyManager) {
        // getDeviceId is reported under the IMEI tag, like getImei, so both ways of reading the
        // identifier land in the same bucket.
        PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                PrivacyMonitorUploadManager.RiskType.ACCESS_DENIED,
                "android.telephony.TelephonyManager", "getDeviceId", "()Ljava/lang/String;",
                "IMEI");
        return "";
    }

    @SuppressLint("MissingPermission")
    public static String getDeviceId(TelephonyManager telephonyManager, int slotIndex) {
        // Refused like the no-argument getDeviceId. The (I) descriptor marks the slot overload,
        // and slotIndex is never used.
        PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                PrivacyMonitorUploadManager.RiskType.ACCESS_DENIED,
                "android.telephony.TelephonyManager", "getDeviceId", "(I)Ljava/lang/String;",
                "IMEI");
        return "";
    }

    /**
     * 获取IMSI
     */
    @SuppressLint("MissingPermission")
    public static String getSubscriberId(TelephonyManager telephonyManager) {
        // The subscriber id is always refused and tagged IMSI. The empty string is returned even
        // after consent and in the foreground.
        PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                PrivacyMonitorUploadManager.RiskType.ACCESS_DENIED,
                "android.telephony.TelephonyManager", "getSubscriberId", "()Ljava/lang/String;",
                "IMSI");
        return "";
    }

    @SuppressLint("MissingPermission")
    public static String getSubscriberId(TelephonyManager telephonyManager, int subId) {
        // The subId overload is refused the same way and recorded with the (I) descriptor.
        PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                PrivacyMonitorUploadManager.RiskType.ACCESS_DENIED,
                "android.telephony.TelephonyManager", "getSubscriberId", "(I)Ljava/lang/String;",
                "IMSI");
        return "";
    }

    /**
     * 获取MEID
     */
    @SuppressLint("MissingPermission")
    public static String getMeid(TelephonyManager telephonyManager) {
        // The MEID read is always refused. No branch here ever calls the TelephonyManager.
        PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                PrivacyMonitorUploadManager.RiskType.ACCESS_DENIED,
                "android.telephony.TelephonyManager", "getMeid", "()Ljava/lang/String;",
                "MEID");
        return "";
    }

    @SuppressLint("MissingPermission")
    public static String getMeid(TelephonyManager telephonyManager, int slotIndex) {
        // Slot overload of getMeid. It gets the same refusal, and only the recorded descriptor
        // changes.
        PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                PrivacyMonitorUploadManager.RiskType.ACCESS_DENIED,
                "android.telephony.TelephonyManager", "getMeid", "(I)Ljava/lang/String;",
                "MEID");
        return "";
    }

    /**
     * Get the hardware serial number of the the device.
     * <p>
     * 设备唯一序列号
     */
    @SuppressLint("MissingPermission")
    public static String getSerial() {
        // There is no receiver parameter because Build.getSerial is static. Build.class.getName()
        // supplies the owner string for the report.
        PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                PrivacyMonitorUploadManager.RiskType.ACCESS_DENIED,
                Build.class.getName(), "getSerial", "()Ljava/lang/String;",
                "SN");
        return "";
    }

    /**
     * SERIAL
     * <p>
     * 设备唯一序列号
     */
    @SuppressLint("MissingPermission")
    public static String getSerialFiled() {
        // Stands in for a read of the static Build.SERIAL field rather than a method call. The
        // descriptor has no argument list, so the report can be told apart from getSerial while
        // sharing the SN tag.
        PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                PrivacyMonitorUploadManager.RiskType.ACCESS_DENIED,
                Build.class.getName(), "SERIAL",
                ":Ljava/lang/String;",
                "SN");
        return "";
    }

    /**
     * 蓝牙地址
     */
    @SuppressLint("MissingPermission")
    public static String getBluetoothAddress(BluetoothAdapter bluetoothAdapter) {
        // The adapter address is always refused and tagged BLUETOOTH_ADDRESS. The adapter argument
        // is not used.
        PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                PrivacyMonitorUploadManager.RiskType.ACCESS_DENIED,
                "android.bluetooth.BluetoothAdapter", "getBluetoothAddress", "()Ljava/lang/String;",
                "BLUETOOTH_ADDRESS");
        return "";
    }

    /**
     * mac地址
     */
    @SuppressLint("MissingPermission")
    public static String getMacAddress(WifiInfo wifiInfo) {
        // The Wi-Fi MAC is always refused, independent of the getConnectionInfo gate that produced
        // the WifiInfo.
        PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                PrivacyMonitorUploadManager.RiskType.ACCESS_DENIED,
                "android.net.wifi.WifiInfo", "getMacAddress", "()Ljava/lang/String;",
                "MAC_ADDRESS");
        return "";
    }

    /**
     * 物理地址
     */
    @SuppressLint("MissingPermission")
    public static byte[] getHardwareAddress(NetworkInterface address) {
        // Returns null rather than an empty array. That matches what
        // NetworkInterface.getHardwareAddress gives for an interface with no accessible address,
        // so callers need no new branch.
        PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                PrivacyMonitorUploadManager.RiskType.ACCESS_DENIED,
                "java.net.NetworkInterface", "getHardwareAddress", "()[B",
                "HARDWARE_ADDRESS");
        return null;
    }

    /**
     * ipAddress地址
     */
    @SuppressLint("MissingPermission")
    public static int getIpAddress(WifiInfo wifiInfo) {
        // With compliance off, the live address is returned and nothing is recorded.
        if (!Utils.isFieldComplianceEnabled()) {
            return wifiInfo.getIpAddress();
        } else {
            //判断上次获取的ipAddress是否可用
            if (sIpAddress != 0 && System.currentTimeMillis() - sIpAddressLastRequestTime < TIME_DISTANCE_MILLIS) {
                // The cache is checked before consent and foreground state, so within 1500 ms of a
                // successful read even a background caller gets the address, still recorded as a
                // normal access. Example: a read at 10000 ms, then a call at 11200 ms gives 1200 <
                // 1500 and hits the cache; a call at 11600 ms gives 1600 and falls through.
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldApiCall(
                        "android.net.wifi.WifiInfo", "getIpAddress", "()I", "IP_ADDRESS");
                return sIpAddress;
            }

            // Consent is checked before foreground state, so a call that fails both is recorded
            // only once, as BEFORE_PRIVACY_AGREE.
            if (!MobileDataPrivacyComplianceManager.isPrivacyComplianceDialogAgree()) {
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                        PrivacyMonitorUploadManager.RiskType.BEFORE_PRIVACY_AGREE,
                        "android.net.wifi.WifiInfo", "getIpAddress", "()I",
                        "IP_ADDRESS");
                return 0;
            }

            if (!MobileDataPrivacyComplianceManager.isAppInForeground()) {
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                        PrivacyMonitorUploadManager.RiskType.BACKGROUND_ACCESS,
                        "android.net.wifi.WifiInfo", "getIpAddress", "()I",
                        "IP_ADDRESS");
                return 0;
            }

            // Recorded before taking the lock, so two racing callers each log one call even when
            // only one of them refreshes the cache.
            PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldApiCall(
                    "android.net.wifi.WifiInfo", "getIpAddress", "()I", "IP_ADDRESS");

            synchronized (LOCKER_IPADDRESS) {
                // The condition is checked again under the lock, so a thread that waited while
                // another refreshed sees the new timestamp and returns that value. The timestamp
                // is set before the read, so the window counts from when the read began.
                if (sIpAddress == 0 || System.currentTimeMillis() - sIpAddressLastRequestTime >= TIME_DISTANCE_MILLIS) {
                    sIpAddressLastRequestTime = System.currentTimeMillis();
                    sIpAddress = wifiInfo.getIpAddress();
                }
                return sIpAddress;
            }
        }
    }

    /**
     * 手机号码
     */
    @SuppressLint("MissingPermission")
    public static String getLine1Number(TelephonyManager telephonyManager) {
        // The line number is always refused under the PHONE_NUMBER tag. The same tag is shared
        // with the voicemail hooks below.
        PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                PrivacyMonitorUploadManager.RiskType.ACCESS_DENIED,
                "android.telephony.TelephonyManager", "getLine1Number", "()Ljava/lang/String;",
                "PHONE_NUMBER");
        return "";
    }

    /**
     * ICCID
     */
    @SuppressLint("MissingPermission")
    public static String getSimSerialNumber(TelephonyManager telephonyManager) {
        // ICCID reads are refused unconditionally and the TelephonyManager is never queried.
        PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                PrivacyMonitorUploadManager.RiskType.ACCESS_DENIED,
                "android.telephony.TelephonyManager", "getSimSerialNumber", "()Ljava/lang/String;",
                "ICCID");
        return "";
    }

    @SuppressLint("MissingPermission")
    public static String getSimSerialNumber(TelephonyManager telephonyManager, int subId) {
        // The subId overload of getSimSerialNumber, recorded with the (I) descriptor and refused
        // the same way.
        PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                PrivacyMonitorUploadManager.RiskType.ACCESS_DENIED,
                "android.telephony.TelephonyManager", "getSimSerialNumber", "(I)Ljava/lang/String;",
                "ICCID");
        return "";
    }

    /**
     * sim运营商
     */
    @SuppressLint("MissingPermission")
    public static String getSimOperator(TelephonyManager telephonyManager) {
        // Switch off: the raw operator code is returned and nothing is recorded.
        if (!Utils.isFieldComplianceEnabled()) {
            return telephonyManager.getSimOperator();
        } else {
            // Unlike the Wi-Fi values, the SIM operator has no time window. Once a non-empty value
            // is cached, it is returned for the rest of the process before the consent or
            // foreground checks.
            if (!TextUtils.isEmpty(sSimOperator)) {
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldApiCall(
                        "android.telephony.TelephonyManager", "getSimOperator", "()Ljava/lang/String;",
                        "SIM_OPERATOR");
                return sSimOperator;
            }

            if (!MobileDataPrivacyComplianceManager.isPrivacyComplianceDialogAgree()) {
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                        PrivacyMonitorUploadManager.RiskType.BEFORE_PRIVACY_AGREE,
                        "android.telephony.TelephonyManager", "getSimOperator", "()Ljava/lang/String;",
                        "SIM_OPERATOR");
                return "";
            }

            if (!MobileDataPrivacyComplianceManager.isAppInForeground()) {
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                        PrivacyMonitorUploadManager.RiskType.BACKGROUND_ACCESS,
                        "android.telephony.TelephonyManager", "getSimOperator", "()Ljava/lang/String;",
                        "SIM_OPERATOR");
                return "";
            }

            PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldApiCall(
                    "android.telephony.TelephonyManager", "getSimOperator", "()Ljava/lang/String;",
                    "SIM_OPERATOR");

            synchronized (LOCKER_SIM_OPERATOR) {
                // An empty or null platform result leaves the cache empty, so the next call
                // repeats the checks and the read.
                if (TextUtils.isEmpty(sSimOperator)) {
                    sSimOperator = telephonyManager.getSimOperator();
                }
                return sSimOperator;
            }
        }
    }

    /**
     * Settings.System 读取，android_id 按合规逻辑处理
     */
    public static String getString(ContentResolver contentResolver, String name) {
        // Only ANDROID_ID lookups through Settings.System are intercepted. Other names go straight
        // to Settings.System.getString with nothing recorded, whatever the compliance switch says.
        if (Settings.System.ANDROID_ID.equals(name)) {
            // This branch never consults Utils.isFieldComplianceEnabled(). A cached id is returned
            // without any record, and consent is checked even when the switch is off.
            if (!TextUtils.isEmpty(sAndroidID)) {
                return sAndroidID;
            }

            if (!MobileDataPrivacyComplianceManager.isPrivacyComplianceDialogAgree()) {
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                        PrivacyMonitorUploadManager.RiskType.BEFORE_PRIVACY_AGREE,
                        "android.provider.Settings$System", "getString", "(Landroid/content/ContentResolver;Ljava/lang/String;)Ljava/lang/String",
                        "ANDROID_ID");
                return "";
            }
            // Hands the same name to getSecureString. When the name matches
            // Settings.Secure.ANDROID_ID, that method re-checks the cache and consent, applies the
            // foreground rule, consults MMKV and records under Settings$Secure.
            return getSecureString(contentResolver, name);
        } else {
            return Settings.System.getString(contentResolver, name);
        }
    }

    /**
     * androidId
     */
    public static String getSecureString(ContentResolver contentResolver, String name) {
        // Any other secure setting is read directly and not recorded.
        if (!Settings.Secure.ANDROID_ID.equals(name)) {
            return Settings.Secure.getString(contentResolver, name);
        } else {
            if (!Utils.isFieldComplianceEnabled()) {
                return Settings.Secure.getString(contentResolver, name);
            } else {
                // As with the SIM operator, there is no expiry. A non-empty id stays cached for
                // the process lifetime and is served before the consent and foreground checks.
                if (!TextUtils.isEmpty(sAndroidID)) {
                    PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldApiCall(
                            "android.provider.Settings$Secure", "getString", "(Landroid/content/ContentResolver;Ljava/lang/String;)Ljava/lang/String",
                            "ANDROID_ID");
                    return sAndroidID;
                }

                if (!MobileDataPrivacyComplianceManager.isPrivacyComplianceDialogAgree()) {
                    PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                            PrivacyMonitorUploadManager.RiskType.BEFORE_PRIVACY_AGREE,
                            "android.provider.Settings$Secure", "getString", "(Landroid/content/ContentResolver;Ljava/lang/String;)Ljava/lang/String",
                            "ANDROID_ID");
                    return "";
                }

                if (!MobileDataPrivacyComplianceManager.isAppInForeground()) {
                    PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                            PrivacyMonitorUploadManager.RiskType.BACKGROUND_ACCESS,
                            "android.provider.Settings$Secure", "getString", "(Landroid/content/ContentResolver;Ljava/lang/String;)Ljava/lang/String",
                            "ANDROID_ID");
                    return "";
                }

                // Recorded as a normal access before MMKV or the platform is consulted, so the
                // record appears even if both end up empty.
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldApiCall(
                        "android.provider.Settings$Secure", "getString", "(Landroid/content/ContentResolver;Ljava/lang/String;)Ljava/lang/String",
                        "ANDROID_ID");

                // A value persisted by MMKVUtil on an earlier run wins over the platform. It is
                // copied into sAndroidID outside the lock, so later calls in this process take the
                // in-memory path above.
                String fromMmkv = MMKVUtil.getAndroidId();
                if (!TextUtils.isEmpty(fromMmkv)) {
                    sAndroidID = fromMmkv;
                    return fromMmkv;
                }

                synchronized (LOCKER_ANDROID_ID) {
                    // The lock re-checks emptiness so that only one thread reads the platform when
                    // several reach this point together.
                    if (TextUtils.isEmpty(sAndroidID)) {
                        sAndroidID = Settings.Secure.getString(contentResolver, name);
                        // Only a non-empty platform value is written back to MMKV. An empty result
                        // is neither persisted nor cached, so the next call tries again.
                        if (!TextUtils.isEmpty(sAndroidID)) {
                            MMKVUtil.setAndroidId(sAndroidID);
                        }
                    }
                    return sAndroidID;
                }
            }
        }
    }

    /**
     * wifi ssid
     */
    @SuppressLint("MissingPermission")
    public static String getSSID(WifiInfo wifiInfo) {
        // Switch off: the live SSID is returned and nothing is recorded.
        if (!Utils.isFieldComplianceEnabled()) {
            return wifiInfo.getSSID();
        } else {
            //判断上次获取的ssid是否可用
            if (!TextUtils.isEmpty(sSsid) && System.currentTimeMillis() - sSsidLastRequestTime < TIME_DISTANCE_MILLIS) {
                // A cache hit within 1500 ms returns before the consent and foreground checks, as
                // in getIpAddress, and is recorded as a normal access.
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldApiCall(
                        "android.net.wifi.WifiInfo", "getSSID", "()Ljava/lang/String;",
                        "SSID");
                return sSsid;
            }

            // Without consent, "" comes back. This is the same value as the empty-cache marker, so
            // nothing is stored.
            if (!MobileDataPrivacyComplianceManager.isPrivacyComplianceDialogAgree()) {
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                        PrivacyMonitorUploadManager.RiskType.BEFORE_PRIVACY_AGREE,
                        "android.net.wifi.WifiInfo", "getSSID", "()Ljava/lang/String;",
                        "SSID");
                return "";
            }

            if (!MobileDataPrivacyComplianceManager.isAppInForeground()) {
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                        PrivacyMonitorUploadManager.RiskType.BACKGROUND_ACCESS,
                        "android.net.wifi.WifiInfo", "getSSID", "()Ljava/lang/String;",
                        "SSID");
                return "";
            }

            PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldApiCall(
                    "android.net.wifi.WifiInfo", "getSSID", "()Ljava/lang/String;",
                    "SSID");

            synchronized (LOCKER_SSID) {
                // An empty SSID from the platform counts as not cached, so it is re-read on the
                // next approved call instead of being held for 1500 ms.
                if (TextUtils.isEmpty(sSsid) || System.currentTimeMillis() - sSsidLastRequestTime >= TIME_DISTANCE_MILLIS) {
                    sSsidLastRequestTime = System.currentTimeMillis();
                    sSsid = wifiInfo.getSSID();
                }
                return sSsid;
            }
        }
    }

    /**
     * wifi bssid
     */
    @SuppressLint("MissingPermission")
    public static String getBSSID(WifiInfo wifiInfo) {
        // BSSID follows exactly the SSID scheme, with its own timestamp and lock, so an SSID
        // refresh does not refresh the BSSID.
        if (!Utils.isFieldComplianceEnabled()) {
            return wifiInfo.getBSSID();
        } else {
            //判断上次获取的bssid是否可用
            if (!TextUtils.isEmpty(sBssid) && System.currentTimeMillis() - sBssidLastRequestTime < TIME_DISTANCE_MILLIS) {
                // Served from cache within 1500 ms, before consent and foreground checks.
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldApiCall(
                        "android.net.wifi.WifiInfo", "getBSSID", "()Ljava/lang/String;",
                        "BSSID");
                return sBssid;
            }

            if (!MobileDataPrivacyComplianceManager.isPrivacyComplianceDialogAgree()) {
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                        PrivacyMonitorUploadManager.RiskType.BEFORE_PRIVACY_AGREE,
                        "android.net.wifi.WifiInfo", "getBSSID", "()Ljava/lang/String;",
                        "BSSID");
                return "";
            }

            if (!MobileDataPrivacyComplianceManager.isAppInForeground()) {
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                        PrivacyMonitorUploadManager.RiskType.BACKGROUND_ACCESS,
                        "android.net.wifi.WifiInfo", "getBSSID", "()Ljava/lang/String;",
                        "BSSID");
                return "";
            }

            PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldApiCall(
                    "android.net.wifi.WifiInfo", "getBSSID", "()Ljava/lang/String;",
                    "BSSID");

            synchronized (LOCKER_BSSID) {
                // Rechecked under LOCKER_BSSID. The timestamp is set before the read, and an empty
                // result stays uncached.
                if (TextUtils.isEmpty(sBssid) || System.currentTimeMillis() - sBssidLastRequestTime >= TIME_DISTANCE_MILLIS) {
                    sBssidLastRequestTime = System.currentTimeMillis();
                    sBssid = wifiInfo.getBSSID();
                }
                return sBssid;
            }
        }
    }

    /**
     * getConnectionInfo
     * <p>
     */
    @SuppressLint("MissingPermission")
    public static WifiInfo getConnectionInfo(WifiManager wifiManager) {
        // Wi-Fi connection info is gated as location data through
        // isLocationCompliantAboutBackground. Its background rule therefore differs from getSSID:
        // on Android 10 and later, a background caller passes if ACCESS_BACKGROUND_LOCATION is
        // granted.
        if (!Utils.isFieldComplianceEnabled()) {
            return wifiManager.getConnectionInfo();
        } else {
            if (!isLocationCompliantAboutBackground("android.net.wifi.WifiManager", "getConnectionInfo", "()Landroid/net/wifi/WifiInfo;")) {
                // A refusal returns null. Callers must handle a null WifiInfo before passing it to
                // getSSID, getBSSID or getIpAddress, which call methods on it once the switch is
                // on and no cached value is served.
                return null;
            }

            return wifiManager.getConnectionInfo();
        }
    }

    /**
     * getHostAddress
     */
    public static String getHostAddress(InetAddress inetAddress) {
        // Only consent is checked. There is no foreground check and no cache, so each approved
        // call is recorded and reads the address anew.
        if (!Utils.isFieldComplianceEnabled()) {
            return inetAddress.getHostAddress();
        } else {
            if (!MobileDataPrivacyComplianceManager.isPrivacyComplianceDialogAgree()) {
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                        PrivacyMonitorUploadManager.RiskType.BEFORE_PRIVACY_AGREE,
                        "java.net.InetAddress", "getHostAddress", "()Ljava/lang/String",
                        "IP_ADDRESS");
                return "";
            }

            PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldApiCall(
                    "java.net.InetAddress", "getHostAddress", "()Ljava/lang/String",
                    "IP_ADDRESS");
            return inetAddress.getHostAddress();
        }
    }

    /**
     * 基站信息
     * <p>
     */
    @SuppressLint("MissingPermission")
    public static List<CellInfo> getAllCellInfo(TelephonyManager telephonyManager) {
        // Cell info is treated as location and uses the shared location gate.
        if (!Utils.isFieldComplianceEnabled()) {
            return telephonyManager.getAllCellInfo();
        } else {
            if (!isLocationCompliantAboutBackground("android.telephony.TelephonyManager", "getAllCellInfo", "()Ljava/util/List;")) {
                // A refusal yields a fresh empty ArrayList rather than null, so callers can
                // iterate the result without a null check on this path.
                return new ArrayList<>();
            }

            return telephonyManager.getAllCellInfo();
        }
    }

    /**
     * getScanResults
     * <p>
     */
    @SuppressLint("MissingPermission")
    public static List<ScanResult> getScanResults(WifiManager wifiManager) {
        // Scan results go through the same location gate, and a refused call gives an empty list.
        if (!Utils.isFieldComplianceEnabled()) {
            return wifiManager.getScanResults();
        } else {
            if (!isLocationCompliantAboutBackground("android.net.wifi.WifiManager", "getScanResults", "()Ljava/util/List;")) {
                return new ArrayList<>();
            }

            return wifiManager.getScanResults();
        }
    }

    /**
     * startScan主动扫描wifi ap
     * <p>
     */
    @SuppressLint("MissingPermission")
    public static boolean startScan(WifiManager wifiManager) {
        // Starting a scan is gated even though it returns no data, because the results it produces
        // are location data.
        if (!Utils.isFieldComplianceEnabled()) {
            return wifiManager.startScan();
        } else {
            if (!isLocationCompliantAboutBackground("android.net.wifi.WifiManager", "startScan", "()Z")) {
                // Returns false, the value the platform also uses when a scan could not be
                // started, so callers cannot tell a refusal from a failed scan.
                return false;
            }

            return wifiManager.startScan();
        }
    }

    /**
     * getPrimaryClip
     */
    public static ClipData getPrimaryClip(ClipboardManager clipboardManager) {
        // Switch off: the clipboard is read directly and neither cached nor recorded.
        if (!Utils.isFieldComplianceEnabled()) {
            return clipboardManager.getPrimaryClip();
        } else {
            //判断上次获取的剪切板数据是否可用
            if (sPrimaryClip != null && System.currentTimeMillis() - sPrimaryClipLastRequestTime < PRIMARY_CLIP_TIME_DISTANCE_MILLIS) {
                // A cache hit within 3000 ms returns the same ClipData object before the consent,
                // foreground and clipboard-switch checks.
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldApiCall(
                        "android.content.ClipboardManager", "getPrimaryClip", "()Landroid/content/ClipData;",
                        "PRIMARY_CLIP");
                return sPrimaryClip;
            }

            // Consent is checked before foreground state. Either failure returns null without
            // touching the cache.
            if (!MobileDataPrivacyComplianceManager.isPrivacyComplianceDialogAgree()) {
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                        PrivacyMonitorUploadManager.RiskType.BEFORE_PRIVACY_AGREE,
                        "android.content.ClipboardManager", "getPrimaryClip", "()Landroid/content/ClipData;",
                        "PRIMARY_CLIP");
                return null;
            }

            if (!MobileDataPrivacyComplianceManager.isAppInForeground()) {
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                        PrivacyMonitorUploadManager.RiskType.BACKGROUND_ACCESS,
                        "android.content.ClipboardManager", "getPrimaryClip", "()Landroid/content/ClipData;",
                        "PRIMARY_CLIP");
                return null;
            }

            PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldApiCall(
                    "android.content.ClipboardManager", "getPrimaryClip", "()Landroid/content/ClipData;",
                    "PRIMARY_CLIP");

            synchronized (LOCKER_PRIMARY_CLIP) {
                // Even after the consent and foreground checks pass and the access is recorded as
                // normal, an empty or stale cache is refilled only if isClipboardPrivacyEnabled()
                // allows. Otherwise null is returned, and the old clip and its expired timestamp
                // are left in place.
                if (sPrimaryClip == null || System.currentTimeMillis() - sPrimaryClipLastRequestTime >= PRIMARY_CLIP_TIME_DISTANCE_MILLIS) {
                    //剪切板开关未开启时不读取
                    if (!MobileDataPrivacyComplianceManager.isClipboardPrivacyEnabled()) return null;
                    sPrimaryClipLastRequestTime = System.currentTimeMillis();
                    // A null clip from the platform keeps the cache empty, so the next call reads
                    // again instead of waiting 3000 ms.
                    sPrimaryClip = clipboardManager.getPrimaryClip();
                }
                return sPrimaryClip;
            }
        }
    }

    /**
     * VoiceMailAlphaTag（语音信箱）
     */
    @SuppressLint("MissingPermission")
    public static String getVoiceMailAlphaTag(TelephonyManager manager) {
        // The voicemail tag is reported under PHONE_NUMBER and always refused.
        PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                PrivacyMonitorUploadManager.RiskType.ACCESS_DENIED,
                "android.telephony.TelephonyManager", "getVoiceMailAlphaTag", "()Ljava/lang/String;",
                "PHONE_NUMBER");
        return "";
    }

    /**
     * PhoneNumber
     */
    @SuppressLint("MissingPermission")
    public static String getVoiceMailNumber(TelephonyManager manager) {
        // The voicemail number is refused under the same PHONE_NUMBER tag, with its own method
        // name in the record.
        PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                PrivacyMonitorUploadManager.RiskType.ACCESS_DENIED,
                "android.telephony.TelephonyManager", "getVoiceMailNumber", "()Ljava/lang/String;",
                "PHONE_NUMBER");
        return "";
    }

    /**
     * oaid
     */
    public static String getCacheOAID(Object object, Context mContext) {
        // Starts as the empty result. It is what comes back when either argument is null or the
        // reflected method returns something other than a String.
        String CacheOAID = "";

        try {
            // Consent only decides how the call is recorded. The reflective call below runs
            // whether or not consent was given, and the compliance switch is not consulted.
            if (MobileDataPrivacyComplianceManager.isPrivacyComplianceDialogAgree()) {
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldApiCall(
                        "com.bun.miitmdid.MiitHelper", "getCacheOAID",
                        "(Landroid/content/Context;)Ljava/lang/String;",
                        "OAID");
            } else {
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                        PrivacyMonitorUploadManager.RiskType.BEFORE_PRIVACY_AGREE,
                        "com.bun.miitmdid.MiitHelper", "getCacheOAID",
                        "(Landroid/content/Context;)Ljava/lang/String;",
                        "OAID");
            }

            if (object != null && mContext != null) {
                // getDeclaredMethod only sees methods declared on the object's own runtime class.
                // A getCacheOAID(Context) inherited from a superclass is not found, and the catch
                // then returns "".
                Method method = object.getClass().getDeclaredMethod("getCacheOAID", Context.class);
                method.setAccessible(true); // 设置可访问 private 方法
                // Failures inside the target method arrive wrapped by the reflection API and are
                // caught by the Throwable handler below, like lookup and access errors.
                Object result = method.invoke(object, mContext); // 执行方法
                if (result instanceof String) {
                    CacheOAID = (String) result;
                }
                return CacheOAID;
            } else {
                return CacheOAID;
            }
        } catch (Throwable ignore) {
            // Any failure, from lookup, access or the invoked method itself, is swallowed and
            // yields "".
            return "";
        }
    }

    /**
     * Void counterpart of getCacheOAID. It records the call by consent state and then reflectively
     * invokes getDeviceIds(Context) on the object. Results reach callers only through whatever
     * that method does, and all errors are swallowed.
     */
    public static void getDeviceIds(Object object, Context mContext) {
        try {
            if (MobileDataPrivacyComplianceManager.isPrivacyComplianceDialogAgree()) {
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldApiCall(
                        "com.bun.miitmdid.MiitHelper", "getDeviceIds",
                        "(Landroid/content/Context;)V",
                        "OAID");
            } else {
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                        PrivacyMonitorUploadManager.RiskType.BEFORE_PRIVACY_AGREE,
                        "com.bun.miitmdid.MiitHelper", "getDeviceIds",
                        "(Landroid/content/Context;)V",
                        "OAID");
            }

            // With a null object or context, nothing is invoked, but the call has already been
            // recorded above.
            if (object != null && mContext != null) {
                Method method = object.getClass().getDeclaredMethod("getDeviceIds", Context.class);
                method.setAccessible(true); // 设置可访问 private 方法
                method.invoke(object, mContext); // 执行方法
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Shared gate for location-class calls, which are always tagged LOCATION. Without consent, it
     * records BEFORE_PRIVACY_AGREE and returns false. On Android 10 (API 29) and above, a
     * background app is refused only when ACCESS_BACKGROUND_LOCATION is not granted. Every other
     * case records a normal access and returns true.
     */
    private static boolean isLocationCompliantAboutBackground(String owner, String name, String desc) {
        if (!MobileDataPrivacyComplianceManager.isPrivacyComplianceDialogAgree()) {
            PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                    PrivacyMonitorUploadManager.RiskType.BEFORE_PRIVACY_AGREE,
                    owner, name, desc,
                    "LOCATION");
            return false;
        }

        // Below API 29 the foreground state is never examined, so background callers on older
        // releases are always let through once consent exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!MobileDataPrivacyComplianceManager.isAppInForeground()) {
                // If getAppContext() returns null, the permission check is skipped and the
                // background call is allowed and recorded as normal.
                if (MobileDataPrivacyComplianceManager.getAppContext() != null && ContextCompat.checkSelfPermission(
                        MobileDataPrivacyComplianceManager.getAppContext(),
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(
                            PrivacyMonitorUploadManager.RiskType.BACKGROUND_ACCESS,
                            owner, name, desc,
                            "LOCATION");
                    return false;
                }
            }
        }

        PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldApiCall(
                owner, name, desc,
                "LOCATION");
        return true;
    }

    /**
     * LocationManager methods
     */

    @SuppressLint("MissingPermission")
    public static void requestLocationUpdates(LocationManager locationManager, String provider, long minTime, float minDistance, LocationListener listener) {
        // Switch off: the listener is registered directly with no record.
        if (!Utils.isFieldComplianceEnabled()) {
            locationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
        } else {
            // On refusal the request is dropped silently. The listener is never registered,
            // receives no callbacks, and no exception reaches the caller.
            if (!isLocationCompliantAboutBackground("android.location.LocationManager", "requestLocationUpdates",
                    "(Ljava/lang/String;JFLandroid/location/LocationListener;)V")) {
                return;
            }
            locationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
        }
    }

    @SuppressLint("MissingPermission")
    public static void requestLocationUpdates(LocationManager locationManager, String provider, long minTime, float minDistance, LocationListener listener, Looper looper) {
        // Looper overload. It uses the same gate, and only the recorded descriptor adds the Looper
        // parameter.
        if (!Utils.isFieldComplianceEnabled()) {
            locationManager.requestLocationUpdates(provider, minTime, minDistance, listener, looper);
        } else {
            if (!isLocationCompliantAboutBackground("android.location.LocationManager", "requestLocationUpdates",
                    "(Ljava/lang/String;JFLandroid/location/LocationListener;Landroid/os/Looper;)V")) {
                return;
            }
            locationManager.requestLocationUpdates(provider, minTime, minDistance, listener, looper);
        }
    }

    @SuppressLint("MissingPermission")
    public static void requestLocationUpdates(LocationManager locationManager, String provider, long minTime, float minDistance, PendingIntent intent) {
        // PendingIntent overload. A refused request means the intent is never scheduled.
        if (!Utils.isFieldComplianceEnabled()) {
            locationManager.requestLocationUpdates(provider, minTime, minDistance, intent);
        } else {
            if (!isLocationCompliantAboutBackground("android.location.LocationManager", "requestLocationUpdates",
                    "(Ljava/lang/String;JFLandroid/app/PendingIntent;)V")) {
                return;
            }
            locationManager.requestLocationUpdates(provider, minTime, minDistance, intent);
        }
    }

    @SuppressLint("MissingPermission")
    public static void requestLocationUpdates(LocationManager locationManager, long minTime, float minDistance, Criteria criteria, LocationListener listener, Looper looper) {
        // Criteria-based overload with listener and Looper. It passes the criteria through
        // unchanged once the gate allows.
        if (!Utils.isFieldComplianceEnabled()) {
            locationManager.requestLocationUpdates(minTime, minDistance, criteria, listener, looper);
        } else {
            if (!isLocationCompliantAboutBackground("android.location.LocationManager", "requestLocationUpdates",
                    "(JFLandroid/location/Criteria;Landroid/location/LocationListener;Landroid/os/Looper;)V")) {
                return;
            }
            locationManager.requestLocationUpdates(minTime, minDistance, criteria, listener, looper);
        }
    }

    @SuppressLint("MissingPermission")
    public static void requestLocationUpdates(LocationManager locationManager, long minTime, float minDistance, Criteria criteria, PendingIntent intent) {
        // Criteria-based overload delivering to a PendingIntent, with the same gate and silent
        // drop.
        if (!Utils.isFieldComplianceEnabled()) {
            locationManager.requestLocationUpdates(minTime, minDistance, criteria, intent);
        } else {
            if (!isLocationCompliantAboutBackground("android.location.LocationManager", "requestLocationUpdates",
                    "(JFLandroid/location/Criteria;Landroid/app/PendingIntent;)V")) {
                return;
            }
            locationManager.requestLocationUpdates(minTime, minDistance, criteria, intent);
        }
    }

    @SuppressLint("MissingPermission")
    public static void requestSingleUpdate(LocationManager locationManager, String provider, LocationListener listener, Looper looper) {
        // A single update by provider. A refused request means the listener is never called, not
        // even with a failure.
        if (!Utils.isFieldComplianceEnabled()) {
            locationManager.requestSingleUpdate(provider, listener, looper);
        } else {
            if (!isLocationCompliantAboutBackground("android.location.LocationManager", "requestSingleUpdate",
                    "(Ljava/lang/String;Landroid/location/LocationListener;Landroid/os/Looper;)V")) {
                return;
            }
            locationManager.requestSingleUpdate(provider, listener, looper);
        }
    }

    @SuppressLint("MissingPermission")
    public static void requestSingleUpdate(LocationManager locationManager, Criteria criteria, LocationListener listener, Looper looper) {
        // A single update chosen by Criteria, with the same gate and silent drop on refusal.
        if (!Utils.isFieldComplianceEnabled()) {
            locationManager.requestSingleUpdate(criteria, listener, looper);
        } else {
            if (!isLocationCompliantAboutBackground("android.location.LocationManager", "requestSingleUpdate",
                    "(Landroid/location/Criteria;Landroid/location/LocationListener;Landroid/os/Looper;)V")) {
                return;
            }
            locationManager.requestSingleUpdate(criteria, listener, looper);
        }
    }

    @SuppressLint("MissingPermission")
    public static void requestSingleUpdate(LocationManager locationManager, String provider, PendingIntent pendingIntent) {
        // A single update by provider delivered to a PendingIntent.
        if (!Utils.isFieldComplianceEnabled()) {
            locationManager.requestSingleUpdate(provider, pendingIntent);
        } else {
            if (!isLocationCompliantAboutBackground("android.location.LocationManager", "requestSingleUpdate",
                    "(Ljava/lang/String;Landroid/app/PendingIntent;)V")) {
                return;
            }
            locationManager.requestSingleUpdate(provider, pendingIntent);
        }
    }

    @SuppressLint("MissingPermission")
    public static void requestSingleUpdate(LocationManager locationManager, Criteria criteria, PendingIntent pendingIntent) {
        // A single update by Criteria delivered to a PendingIntent.
        if (!Utils.isFieldComplianceEnabled()) {
            locationManager.requestSingleUpdate(criteria, pendingIntent);
        } else {
            if (!isLocationCompliantAboutBackground("android.location.LocationManager", "requestSingleUpdate",
                    "(Landroid/location/Criteria;Landroid/app/PendingIntent;)V")) {
                return;
            }
            locationManager.requestSingleUpdate(criteria, pendingIntent);
        }
    }

    @SuppressLint("MissingPermission")
    public static Location getLastKnownLocation(LocationManager locationManager, String provider) {
        // Switch off: the cached fix is returned directly.
        if (!Utils.isFieldComplianceEnabled()) {
            return locationManager.getLastKnownLocation(provider);
        } else {
            if (!isLocationCompliantAboutBackground("android.location.LocationManager", "getLastKnownLocation",
                    "(Ljava/lang/String;)Landroid/location/Location;")) {
                // Returns null on refusal, the same value the platform gives when the provider has
                // no known fix, so callers already handling that case need no new branch.
                return null;
            }
            return locationManager.getLastKnownLocation(provider);
        }
    }

    /**
     * Removing updates needs no consent or foreground check. It always delegates directly and
     * records nothing.
     */
    @Deprecated
    public static void removeUpdates(LocationManager locationManager, LocationListener listener) {
        locationManager.removeUpdates(listener);
    }

    /**
     * SensorManager method
     */

    public static List<Sensor> getDynamicSensorList(SensorManager sensorManager, int type) {
        // With the switch off, below Android 7.0 (API 24) an empty list stands in for
        // getDynamicSensorList, which the platform only provides from that level.
        if (!Utils.isFieldComplianceEnabled()) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? sensorManager.getDynamicSensorList(type) :
                    new ArrayList<>();
        } else {
            // The sensor hooks use the consent-then-foreground order of the Wi-Fi hooks, but with
            // no cache. Every approved call reaches the SensorManager.
            if (!MobileDataPrivacyComplianceManager.isPrivacyComplianceDialogAgree()) {
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(PrivacyMonitorUploadManager.RiskType.BEFORE_PRIVACY_AGREE,
                        "android.hardware.SensorManager", "getDynamicSensorList", "(I)Ljava/util/List;",
                        "SENSOR_LIST");
                return new ArrayList<>();
            }

            // A background call is refused with a new empty list and recorded as BACKGROUND_ACCESS
            // under SENSOR_LIST.
            if (!MobileDataPrivacyComplianceManager.isAppInForeground()) {
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(PrivacyMonitorUploadManager.RiskType.BACKGROUND_ACCESS,
                        "android.hardware.SensorManager", "getDynamicSensorList", "(I)Ljava/util/List;",
                        "SENSOR_LIST");
                return new ArrayList<>();
            }

            PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldApiCall(
                    "android.hardware.SensorManager", "getDynamicSensorList", "(I)Ljava/util/List;", "SENSOR_LIST");
            return sensorManager.getDynamicSensorList(type);
        }
    }

    /**
     * Full sensor list for a type. It has the same gating and empty-list refusal as the dynamic
     * list, but no API-level branch.
     */
    public static List<Sensor> getSensorList(SensorManager sensorManager, int type) {
        if (!Utils.isFieldComplianceEnabled()) {
            return sensorManager.getSensorList(type);
        } else {
            if (!MobileDataPrivacyComplianceManager.isPrivacyComplianceDialogAgree()) {
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(PrivacyMonitorUploadManager.RiskType.BEFORE_PRIVACY_AGREE,
                        "android.hardware.SensorManager", "getSensorList", "(I)Ljava/util/List;",
                        "SENSOR_LIST");
                return new ArrayList<>();
            }

            if (!MobileDataPrivacyComplianceManager.isAppInForeground()) {
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(PrivacyMonitorUploadManager.RiskType.BACKGROUND_ACCESS,
                        "android.hardware.SensorManager", "getSensorList", "(I)Ljava/util/List;",
                        "SENSOR_LIST");
                return new ArrayList<>();
            }

            PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldApiCall(
                    "android.hardware.SensorManager", "getSensorList", "(I)Ljava/util/List;", "SENSOR_LIST");
            return sensorManager.getSensorList(type);
        }
    }

    /**
     * A single-sensor lookup is tagged SENSOR rather than SENSOR_LIST.
     */
    public static Sensor getDefaultSensor(SensorManager sensorManager, int type) {
        if (!Utils.isFieldComplianceEnabled()) {
            return sensorManager.getDefaultSensor(type);
        } else {
            if (!MobileDataPrivacyComplianceManager.isPrivacyComplianceDialogAgree()) {
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(PrivacyMonitorUploadManager.RiskType.BEFORE_PRIVACY_AGREE,
                        "android.hardware.SensorManager", "getDefaultSensor", "(I)Landroid/hardware/Sensor;",
                        "SENSOR");
                // Returns null on refusal, which is indistinguishable from a device lacking that
                // sensor type.
                return null;
            }

            if (!MobileDataPrivacyComplianceManager.isAppInForeground()) {
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(PrivacyMonitorUploadManager.RiskType.BACKGROUND_ACCESS,
                        "android.hardware.SensorManager", "getDefaultSensor", "(I)Landroid/hardware/Sensor;",
                        "SENSOR");
                return null;
            }

            PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldApiCall(
                    "android.hardware.SensorManager", "getDefaultSensor", "(I)Landroid/hardware/Sensor;", "SENSOR");
            return sensorManager.getDefaultSensor(type);
        }
    }

    /**
     * The wakeUp overload, recorded with the (IZ) descriptor so reports separate it from the
     * single-argument form.
     */
    public static Sensor getDefaultSensor(SensorManager sensorManager, int type, boolean wakeUp) {
        if (!Utils.isFieldComplianceEnabled()) {
            return sensorManager.getDefaultSensor(type, wakeUp);
        } else {
            if (!MobileDataPrivacyComplianceManager.isPrivacyComplianceDialogAgree()) {
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(PrivacyMonitorUploadManager.RiskType.BEFORE_PRIVACY_AGREE,
                        "android.hardware.SensorManager", "getDefaultSensor", "(IZ)Landroid/hardware/Sensor;",
                        "SENSOR");
                return null;
            }

            if (!MobileDataPrivacyComplianceManager.isAppInForeground()) {
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(PrivacyMonitorUploadManager.RiskType.BACKGROUND_ACCESS,
                        "android.hardware.SensorManager", "getDefaultSensor", "(IZ)Landroid/hardware/Sensor;",
                        "SENSOR");
                return null;
            }

            PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldApiCall(
                    "android.hardware.SensorManager", "getDefaultSensor", "(IZ)Landroid/hardware/Sensor;", "SENSOR");
            return sensorManager.getDefaultSensor(type, wakeUp);
        }
    }

    /**
     * 已安装应用列表
     */
    public static List<ApplicationInfo> getInstalledApplications(PackageManager manager, int flags) {
        // Switch off: the installed application list is returned as the platform gives it for
        // these flags.
        if (!Utils.isFieldComplianceEnabled()) {
            return manager.getInstalledApplications(flags);
        } else {
            // Without consent, or from the background, an empty list is returned, so callers see
            // no installed applications rather than an error.
            if (!MobileDataPrivacyComplianceManager.isPrivacyComplianceDialogAgree()) {
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(PrivacyMonitorUploadManager.RiskType.BEFORE_PRIVACY_AGREE,
                        "android.content.pm.PackageManager", "getInstalledApplications", "(I)Ljava/util/List;",
                        "INSTALLED_LIST");
                return new ArrayList<>();
            }

            if (!MobileDataPrivacyComplianceManager.isAppInForeground()) {
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(PrivacyMonitorUploadManager.RiskType.BACKGROUND_ACCESS,
                        "android.content.pm.PackageManager", "getInstalledApplications", "(I)Ljava/util/List;",
                        "INSTALLED_LIST");
                return new ArrayList<>();
            }

            PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldApiCall(
                    "android.content.pm.PackageManager", "getInstalledApplications", "(I)Ljava/util/List;", "INSTALLED_LIST");
            return manager.getInstalledApplications(flags);
        }
    }

    /**
     * 已安装软件包列表
     */
    public static List<PackageInfo> getInstalledPackages(PackageManager manager, int flags) {
        // Installed packages share the INSTALLED_LIST tag with getInstalledApplications. Refusals
        // look like an empty device.
        if (!Utils.isFieldComplianceEnabled()) {
            return manager.getInstalledPackages(flags);
        } else {
            if (!MobileDataPrivacyComplianceManager.isPrivacyComplianceDialogAgree()) {
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(PrivacyMonitorUploadManager.RiskType.BEFORE_PRIVACY_AGREE,
                        "android.content.pm.PackageManager", "getInstalledPackages", "(I)Ljava/util/List;",
                        "INSTALLED_LIST");
                return new ArrayList<>();
            }

            if (!MobileDataPrivacyComplianceManager.isAppInForeground()) {
                PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldRiskApiCall(PrivacyMonitorUploadManager.RiskType.BACKGROUND_ACCESS,
                        "android.content.pm.PackageManager", "getInstalledPackages", "(I)Ljava/util/List;",
                        "INSTALLED_LIST");
                return new ArrayList<>();
            }

            PrivacyMonitorUploadManager.getInstance().recordPrivacyFieldApiCall(
                    "android.content.pm.PackageManager", "getInstalledPackages", "(I)Ljava/util/List;", "INSTALLED_LIST");
            // flags are forwarded unchanged, so callers asking for extra package details still get
            // them once the checks pass.
            return manager.getInstalledPackages(flags);
        }
    }
}
