/*
 * Static helpers that read device identifiers, screen metrics, location and hardware details,
 * keeping many results in static fields and some in SharedPreferences. getDeviceID and
 * getDeviceIDEx fall back from IMEI to Android ID to serial number, and finally to an MD5 of a
 * random UUID; they store the result in the config preferences file and in sDeviceID. getUDID and
 * getUUID keep their own ids in the same file under other keys. The MAC address is read only after
 * setAuthorityFirstApplyCallBack has installed a callback whose authority() returns true. The
 * static caches are plain fields shared by all callers, and the class cannot be instantiated.
 */
package com.cydetec.common.utils.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.cydetec.common.utils.base.HashUtil;
import com.cydetec.common.utils.base.LogUtil;
import com.cydetec.common.utils.base.StringUtil;
import com.cydetec.common.utils.business.LJCommonAppConfig;
import com.cydetec.common.utils.callback.AuthorityFirstApplyCallBack;
import com.cydetec.common.utils.system.SysUtil;
import com.cydetec.ljdataunion.service.OpenUDIDManager;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

public class DeviceUtil {
    private static final String TAG = "DeviceUtil";
    /**
     * 设备ID 统一的DeviceID建议数据
     */
    private static final String DEVICE_ID = "cydetec_device_id";

    /**
     * Key in the CONFIG preferences for the id written by generateUUID and read by readUUID.
     */
    private static final String UUID_STATICS = "uuid_statics";
    /**
     * Key in the CONFIG preferences for the id kept by getUDID.
     */
    private static final String IDID = "IDID";

    // marshmello之后的api，读取的mac地址是固定的 02:00:00:00:00:00
    private static final String marshmallowMacAddress = "02:00:00:00:00:00";

    /**
     * Name of the private SharedPreferences file that holds the device id, UUID and UDID. It is
     * public, so other classes can open the same file.
     */
    public static final String CONFIG = "config";
    /**
     * 保存Base64编码后的IMEI,使用时，需要进行转码
     */
    private static final String KEY_BASE64IMEI = "BASE64_IMEI";
    /**
     * Older key holding the IMEI as plain text. getIMEI reads it only when no Base64 value exists,
     * then writes the value again under KEY_BASE64IMEI.
     */
    private static final String KEY_IMEI = "IMEI";
    /**
     * Holds the last lookup result. Because the guards test for emptiness, an empty or null value
     * is looked up again on the next call.
     */
    private static String sAndroidId;
    private static String sImei;
    private static String sMacAddress;
    /**
     * (-1, -1) marks the size as unread; getScreenWidth and getScreenHeight fill it in while
     * either side is not positive.
     */
    private static Point sScreenSize = new Point(-1, -1);
    /**
     * 0 means not yet found; getStatusBarHeight tries again while the value stays 0.
     */
    private static int sStatusBarHeight;

    /**
     * 读取到了几次imei
     */
    private static int readedImeiCount = 0;

    /**
     * Compared against SDK_INT in getIMEI to cap how many lookups are made on that API level and
     * above.
     */
    private static int BUILDVERSIONQ = 29;
    /**
     * For this package name and the next one, getIMEI uses only the Base64 value already in
     * preferences and never the plain KEY_IMEI value.
     */
    private static String BEIKEPACAGENAME = "com.cydetec.prirevio";
    private static String LIANJIAPACAGENAME = "com.torneza.android";
    /**
     * In-memory copy of the stored device id; it is empty until getDeviceID or getDeviceIDEx sets
     * it.
     */
    private static String sDeviceID = "";

    /**
     * Cache for the raw ro.serialno property read.
     */
    private static String sDeviceIdBySystemPropertiesSerialno = "";

    /**
     * Cache for the serial number after all fallbacks; only a non-empty value is stored here.
     */
    private static String sDeviceIdBySystemProperties = "";

    /**
     * Volatile, so a callback set on one thread is seen by getMacAddress running on another.
     */
    private static volatile AuthorityFirstApplyCallBack mCallBack;

    /**
     * Throwing here also blocks creation through reflection.
     */
    private DeviceUtil() {
        throw new IllegalStateException("Do not need instantiate!");
    }

    /**
     * 检查是否拥有指定的敏感权限
     *
     * @param context     上下文
     * @param permissions 所需要检查的敏感权限
     * @return 检查结果，出错时为 false
     */
    public static boolean checkHasPermissions(Context context, String permissions) {
        // Any Throwable from the permission check is logged at info level and treated as not
        // granted.
        try {
            return SysUtil.checkPermissions(context, permissions);
        } catch (Throwable throwable) {
            LogUtil.i(TAG, throwable.getMessage());
        }
        return false;
    }

    /**
     * Synchronized on the class, so two threads cannot both find the key empty and store different
     * UUIDs. commit writes synchronously before the value is returned.
     */
    private static synchronized String generateUUID(@NonNull Context c) {
        SharedPreferences sp = c.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        String uuid = sp.getString(UUID_STATICS, "").trim();
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        } else {
            SharedPreferences.Editor e = sp.edit();
            // Gives a 36-character dashed UUID string such as
            // 123e4567-e89b-12d3-a456-426614174000.
            uuid = UUID.randomUUID()
                       .toString()
                       .toString();
            e.putString(UUID_STATICS, uuid);
            e.commit();
            return uuid;
        }
    }

    /**
     * 获取Android Id
     *
     * @param context
     * @return AndroidId
     */
    public static String getAndroidID(Context context) {
        // A cached empty value is not reused, so a failed lookup is tried again on the next call.
        if (!TextUtils.isEmpty(sAndroidId)) {
            return sAndroidId;
        }

        String androidID = "";
        ContentResolver cr = context.getContentResolver();
        if (cr != null) {
            try {
                // The id is read with the ANDROID_ID key; any exception leaves it empty.
                androidID = Settings.System.getString(cr, Settings.Secure.ANDROID_ID);
            } catch (Exception e) {

                androidID = "";
            }
        }
        sAndroidId = androidID;
        return androidID;
    }

    /**
     * 获取设备唯一标识
     *
     * @param context
     * @return 设备DeviceID
     */
    public static String getDeviceID(@NonNull Context context) {
        // Once sDeviceID is set, later calls return it without work. A null context returns the
        // current value, which may be empty.
        if (TextUtils.isEmpty(sDeviceID) && context != null) {
            try {
                SharedPreferences sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
                SharedPreferences.Editor e = sp.edit();
                String deviceID = sp.getString(DEVICE_ID, "");
                // A stored id that is non-empty and not all zeros wins, so the id stays the same
                // across process restarts.
                if (isvalidDeviceId(deviceID)) {
                    sDeviceID = deviceID;
                    return sDeviceID;
                }
                // Each later source is tried only when the previous one gave an empty or all-zero
                // value. For example, if getIMEI returns null because the permission is missing,
                // the Android ID is used; if that is also empty, the serial number is tried next.
                deviceID = getDeviceIdByPhoneInfo(context);
                if (!isvalidDeviceId(deviceID)) {
                    deviceID = getDeviceIdByAndroidSystem(context);
                }

                if (!isvalidDeviceId(deviceID)) {
                    deviceID = getDeviceIdBySystemProperties(context);
                }

                if (!isvalidDeviceId(deviceID)) {
                    deviceID = HashUtil.md5(UUID.randomUUID().toString());
                }
                // Stores whichever value was chosen, including the random fallback, so the same id
                // comes back on later calls.
                e.putString(DEVICE_ID, deviceID);
                e.commit();
                sDeviceID = deviceID;
            } catch (Throwable e) {
                String message = "getDeviceID e:" + e;
            }
            // Reached after success or after a swallowed failure; on failure sDeviceID keeps its
            // earlier value, which may be empty.
            return sDeviceID;
        }
        return sDeviceID;
    }

    /**
     * 获取设备deviceId  非缓存方式
     * 读取顺序为：IMEI->AndroidId->序列号->MD5(UUID)
     *
     * @param context
     * @return 设备DeviceID
     */
    public static String getDeviceIDEx(@NonNull Context context) {
        // Unlike getDeviceID, this ignores the stored id and runs the chain on every call,
        // overwriting both the stored and the cached id. It tests each step with isEmpty rather
        // than isvalidDeviceId.
        if (context == null) {
            return "";
        }

        String deviceID = getDeviceIdByPhoneInfo(context);
        if (TextUtils.isEmpty(deviceID)) {
            deviceID = getDeviceIdByAndroidSystem(context);
        }

        if (TextUtils.isEmpty(deviceID)) {
            deviceID = getDeviceIdBySystemProperties(context);
        }

        if (TextUtils.isEmpty(deviceID)) {
            deviceID = HashUtil.md5(UUID.randomUUID()
                                        .toString());
        }

        SharedPreferences sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString(DEVICE_ID, deviceID);
        e.commit();
        sDeviceID = deviceID;
        return deviceID;
    }

    public static String getDeviceIdByAndroidSystem(Context context) {
        return getAndroidID(context);
    }

    @SuppressLint("MissingPermission")
    public static String getDeviceIdByPhoneInfo(Context context) {
        // May return null when the permission is missing or no IMEI is read, or an empty string
        // for an IMEI of only zeros.
        return getIMEI(context);
    }

    public static String getDeviceIdBySystemProperties() {

        // A serial already read is reused; a null or empty result is read again next time.
        if (!TextUtils.isEmpty(sDeviceIdBySystemPropertiesSerialno)) {
            return sDeviceIdBySystemPropertiesSerialno;
        }

        String deviceId = null;
        try {
            // android.os.SystemProperties is not public API, so its get(key, default) method is
            // reached by reflection. The receiver passed to invoke is ignored for a static method,
            // and any failure leaves the result null.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            deviceId = (String) (get.invoke(c, "ro.serialno", ""));
        } catch (Exception e) {

        }

        sDeviceIdBySystemPropertiesSerialno = deviceId;
        return deviceId;
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceIdBySystemProperties(@NonNull Context context) {

        if (!TextUtils.isEmpty(sDeviceIdBySystemProperties)) {
            return sDeviceIdBySystemProperties;
        }

        String serialNo = null;
        try {
            // The ro.serialno property is tried first. Build.getSerial is used only on API 26+
            // with READ_PHONE_STATE granted; in every other case Build.SERIAL is used.
            serialNo = getDeviceIdBySystemProperties();
            if (TextUtils.isEmpty(serialNo)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ==
                    PackageManager.PERMISSION_GRANTED) {
                    serialNo = Build.getSerial();
                } else {
                    serialNo = Build.SERIAL;
                }
            }
        } catch (Exception e) {

        }

        // Build.UNKNOWN is unknown, which the platform reports when the serial is not available;
        // it is mapped to empty so callers fall through to the next source.
        if ("unknown".equals(serialNo)) {
            serialNo = "";
        }

        // Only a non-empty serial is cached, and the method can still return null when every read
        // failed.
        if (!TextUtils.isEmpty(serialNo)) {
            sDeviceIdBySystemProperties = serialNo;
        }

        return serialNo;
    }

    /**
     * 获取设备信息
     *
     * @param context
     * @return IMEI码
     */
    @SuppressLint("MissingPermission")
    public static String getIMEI(Context context) {
        // A non-empty cached IMEI is returned without touching preferences or the telephony
        // service.
        if (!TextUtils.isEmpty(sImei)) {
            return sImei;
        }
        // On API 29+ the full lookup runs at most three times per process, and after that the
        // cached value is returned without work. The counter grows on every API level but limits
        // calls only on 29+.
        if (readedImeiCount >= 3 && Build.VERSION.SDK_INT >= BUILDVERSIONQ) {
            return sImei;
        }
        readedImeiCount++;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The IMEI is kept Base64 encoded under KEY_BASE64IMEI.
        String imei = sharedPreferences.getString(KEY_BASE64IMEI, "");
        // 指定包名的应用（或取不到包名时）直接使用保存在sp中的IMEI
        String packageName = "";
        if (context != null) {
            packageName = context.getPackageName();
        }

        // For any other non-empty package name, the plain KEY_IMEI value is tried when no Base64
        // value exists. Whatever is found is cached and saved back Base64 encoded, which moves an
        // old plain value to the new key.
        if (!TextUtils.isEmpty(packageName) &&
            !packageName.equals(BEIKEPACAGENAME) &&
            !packageName.equals(LIANJIAPACAGENAME)) {
            if (TextUtils.isEmpty(imei)) {
                imei = sharedPreferences.getString(KEY_IMEI, "");
            } else {
                // Base64.DEFAULT adds a trailing newline when encoding, and decoding accepts it.
                imei = new String(Base64.decode(imei, Base64.DEFAULT));
            }
            if (!TextUtils.isEmpty(imei)) {
                sImei = imei;
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString(KEY_BASE64IMEI, new String(Base64.encode(imei.trim()
                                                                            .getBytes(), Base64.DEFAULT)));
                edit.apply();
                return imei;
            }
        } else if (!TextUtils.isEmpty(imei)) {
            // For the two listed packages, or an empty package name, a stored Base64 value is
            // decoded and returned directly.
            sImei = new String(Base64.decode(imei, Base64.DEFAULT));
            return sImei;
        }

        boolean allZero;
        try {
            // Without READ_PHONE_STATE the method returns null and caches nothing, so a later call
            // tries again, within the three-try limit on API 29+.
            if (!SysUtil.checkPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                return null;
            }
            TelephonyManager mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mTm != null) {
                // getDeviceId can throw a SecurityException on recent platforms; the catch below
                // turns that into null.
                imei = mTm.getDeviceId();
            }
            if (TextUtils.isEmpty(imei)) {
                return null;
            }
            // IMEI全为0时返回空字符串
            allZero = TextUtils.isEmpty(imei.replace("0", ""));
        } catch (Exception e) {
            String message = "getIMEI e:" + e.toString();
            return null;
        }
        // In this case the empty result is neither saved to preferences nor cached, so later calls
        // read the telephony service again.
        if (allZero) {
            return "";
        }
        if (!TextUtils.isEmpty(imei)) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            // Saved trimmed and Base64 encoded; apply writes to disk in the background.
            edit.putString(KEY_BASE64IMEI, new String(Base64.encode(imei.trim()
                                                                        .getBytes(), Base64.DEFAULT)));
            edit.apply();
        }
        // The cached copy is the untrimmed value read from TelephonyManager.
        sImei = imei;
        return imei;
    }

    public static String getLatitude(@NonNull Context context) {
        // Returns an empty string when no location is known or the location permissions are
        // missing.
        Location loc = getLocation(context);
        return loc != null ? String.valueOf(loc.getLatitude()) : "";
    }

    public static Location getLocation(@NonNull Context context) {
        // Both fine and coarse location must be granted; otherwise the result is null.
        if (SysUtil.checkPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION) &&
            SysUtil.checkPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = lm.getAllProviders();
            Location loc = null;
            // Providers are walked in list order and the last one with a known fix wins; fixes are
            // not compared by time or accuracy.
            for (String provider : providers) {
                // A provider that throws SecurityException or has no fix is skipped.
                try {
                    Location last = lm.getLastKnownLocation(provider);
                    if (last != null) {
                        loc = last;
                    }
                } catch (SecurityException e) {
                    continue;
                }
            }
            // Null when no provider has a last known location.
            return loc;
        }
        return null;
    }

    public static String getLongitude(@NonNull Context context) {
        Location loc = getLocation(context);
        return loc != null ? String.valueOf(loc.getLongitude()) : "";
    }

    /**
     * 获取mac地址
     *
     * @param context
     * @return mac地址
     */
    public static String getMacAddress(Context context) {
        // A cached non-empty address is returned without checking the callback or the permission
        // again.
        if (!TextUtils.isEmpty(sMacAddress)) {
            return sMacAddress;
        }
        try {
            // Nothing is read unless a callback is set and its authority() returns true; otherwise
            // the result is empty and nothing is cached.
            if (mCallBack != null && mCallBack.authority()) {
                if (SysUtil.checkPermissions(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                                                                   .getSystemService(Context.WIFI_SERVICE);
                    WifiInfo info = wifiManager.getConnectionInfo();
                    // Only when WifiInfo reports the placeholder address is wlan0 read directly. A
                    // non-null result from that read is cached even when it is empty; a null
                    // result or an exception caches and returns the placeholder.
                    if (info != null && marshmallowMacAddress.equals(info.getMacAddress())) {
                        // 暴力获取mac地址
                        String temp;
                        try {
                            temp = getMacAddressByInterface(context);
                            if (temp != null) {
                                sMacAddress = temp;
                                return temp;
                            }
                        } catch (Throwable t) {
                            // 处理平台抛出的异常
                        }
                        // 获取方法错误则取默认地址
                        sMacAddress = marshmallowMacAddress;
                        return marshmallowMacAddress;
                    } else if (info != null && info.getMacAddress() != null) {
                        // A real address from WifiInfo is cached here and returned after the try
                        // block.
                        sMacAddress = info.getMacAddress();
                    } else {
                        return "";
                    }
                } else {
                    return "";
                }
            } else {
                return "";
            }

        } catch (Exception e) {
            return "";
        }
        return sMacAddress;
    }

    /**
     * 暴力获取mac地址
     *
     * @param context
     * @return wlan0 的mac地址，未找到时为 null
     */
    private static String getMacAddressByInterface(Context context) {
        // Returns an empty string, not null, for a null context, or when isCEndPkgName holds for
        // the package and isUserPrivacyPermitted is false; getMacAddress caches that empty string.
        if (null == context) {
            return "";
        }
        String packageName = context.getPackageName();
        // C端应用在用户未同意隐私协议时不读取

        if (LJCommonAppConfig.isCEndPkgName(packageName) && !LJCommonAppConfig.isUserPrivacyPermitted(context)) {
            return "";
        }
        try {
            // Only the interface named wlan0, in any letter case, is used. Having no such
            // interface, or any exception, gives null.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (nif.getName()
                       .equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    // A null hardware address gives an empty string, which the caller caches.
                    if (macBytes == null) {
                        return "";
                    }
                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two uppercase hex digits and a colon, and the last
                        // colon is removed, so six bytes give a 17-character string in the form
                        // AA:BB:CC:DD:EE:FF.
                        res1.append(String.format("%02X:", b));
                    }
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static int getScreenHeight(@NonNull Context context) {
        // Width and height share one cached Point filled from Display.getSize on the first call.
        // It is never cleared, so a later rotation is not reflected.
        if (sScreenSize.x <= 0 || sScreenSize.y <= 0) {
            WindowManager windowManager = (WindowManager) context.getApplicationContext()
                                                                 .getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point outPoint = new Point();
            display.getSize(outPoint);
            sScreenSize = outPoint;
        }
        return sScreenSize.y;
    }

    /**
     * 获取真实屏幕的宽高，单位是Point.px
     */
    public static Point getScreenMetrics(@NonNull Context context) {
        // Not cached; DisplayMetrics is read from the context's resources on every call.
        DisplayMetrics displayMetrics = context.getResources()
                                               .getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        return new Point(screenWidth, screenHeight);
    }

    /**
     * 获取屏幕的长宽比
     */
    public static float getScreenRate(@NonNull Context context) {
        Point p = getScreenMetrics(context);
        // Returns height over width, for example 2340 / 1080 gives about 2.167; a width of 0 gives
        // infinity or NaN from float division.
        return ((float) p.y) / p.x;
    }

    public static String getScreenSize(@NonNull Context context) {
        DisplayMetrics dm = context.getResources()
                                   .getDisplayMetrics();
        // Puts the portrait width first: metrics of 1080 by 2340 give 1080x2340 in portrait, and
        // the swapped landscape fields give the same string.
        if (context.getResources()
                   .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return dm.widthPixels + "x" + dm.heightPixels;
        } else {
            return dm.heightPixels + "x" + dm.widthPixels;
        }
    }

    public static int getScreenWidth(@NonNull Context context) {
        if (sScreenSize.x <= 0 || sScreenSize.y <= 0) {
            WindowManager windowManager = (WindowManager) context.getApplicationContext()
                                                                 .getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point outPoint = new Point();
            display.getSize(outPoint);
            sScreenSize = outPoint;
        }
        return sScreenSize.x;
    }

    public static int getStatusBarHeight(@NonNull Context context) {
        // Looks up the platform's status_bar_height dimen by name. If it is not found, the height
        // stays 0 and the lookup is tried again on the next call.
        if (sStatusBarHeight == 0) {
            int resourceId = context.getApplicationContext()
                                    .getResources()
                                    .getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                sStatusBarHeight = context.getApplicationContext()
                                          .getResources()
                                          .getDimensionPixelSize(resourceId);
            }
        }
        return sStatusBarHeight;
    }

    public static String getSysModel(Context context) {
        StringBuilder sb = new StringBuilder();
        // Returns brand and model joined by one space, but only when READ_PHONE_STATE is granted;
        // otherwise it returns null.
        if (SysUtil.checkPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            sb.append(android.os.Build.BRAND)
              .append(" ")
              .append(android.os.Build.MODEL);

            return sb.toString();
        } else {
            return null;
        }
    }

    @SuppressLint("MissingPermission")
    public static String getUDID(Context c) {
        if (c == null) {
            return "";
        }
        // The stored UDID wins. Only when it is empty is a new one derived and committed, so later
        // calls return the same value.
        SharedPreferences sp = c.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        String idid = sp.getString(IDID, "").trim();
        if (TextUtils.isEmpty(idid)) {
            idid = getIMEI(c);
            // When the IMEI is null, empty or all zeros, the first fallback is OpenUDIDManager
            // after a sync. Next is a random UUID with its dashes removed, giving 32 hex
            // characters, and last a random eight-digit number from 10000000 to 99999998.
            if (TextUtils.isEmpty(idid) || "000000000000000".equals(idid)) {
                OpenUDIDManager.sync(c);
                if (OpenUDIDManager.isInitialized()) {
                    idid = OpenUDIDManager.getOpenUDID();
                }

                if (TextUtils.isEmpty(idid)) {
                    idid = UUID.randomUUID()
                               .toString();
                    if (!TextUtils.isEmpty(idid) && idid.contains("-")) {
                        idid = idid.replace("-", "");
                    }
                }
                if (TextUtils.isEmpty(idid)) {
                    idid = String.valueOf(new Random().nextInt(89999999) + 10000000);
                }
            }
            e.putString(IDID, idid);
            e.commit();
        }
        return StringUtil.trim(idid);
    }

    public static String getUUID(@NonNull Context context) {
        // Reads UUID_STATICS from CONFIG and generates and stores a new UUID only when that value
        // is empty.
        String uuid = readUUID(context);
        if (TextUtils.isEmpty(uuid)) {// 如果没读到已存在的UUID，则为用户生成一个UUID。
            uuid = generateUUID(context);
        }
        return uuid;
    }

    public static boolean hasGravity(@NonNull Context c) {
        SensorManager sm = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
        // True only when a SensorManager exists and it reports a default gravity sensor.
        return sm != null && sm.getDefaultSensor(Sensor.TYPE_GRAVITY) != null;
    }

    public static boolean isvalidDeviceId(String deviceID) {
        if (TextUtils.isEmpty(deviceID)) {
            return false;
        }
        // (0)* matches the empty string and any run of zeros, so 000 is invalid while 0012 and
        // 1000 are valid; null and empty values are already rejected above.
        Pattern pattern = Pattern.compile("(0)*");
        return !pattern.matcher(deviceID)
                       .matches();
    }

    private static String readUUID(@NonNull Context context) {
        SharedPreferences settings = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        String value = settings.getString(UUID_STATICS, "");
        value = value.trim();
        return value;
    }

    /**
     * Sets the callback that getMacAddress checks. Passing null stops new MAC reads, but an
     * address already cached is still returned.
     */
    public static void setAuthorityFirstApplyCallBack(AuthorityFirstApplyCallBack callback) {
        mCallBack = callback;
    }
}
