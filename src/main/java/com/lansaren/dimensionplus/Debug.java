/*
 * Reads debug switches and the app environment from the DEBUG_OPTIONS_SHARE_DATA store through
 * SPUtils, and turns throwables into log text. init reads the environment once into
 * appEnvironment, which isDebugBuild, isReleaseBuild and printStackTraceIfDebug then consult.
 * Until init runs, appEnvironment is empty and the app counts as a release build. Each switch
 * getter reads its key again on every call, passing a built-in default to SPUtils and using a
 * fixed fallback when the stored value is not a Boolean.
 */
package com.lansaren.dimensionplus;

import android.app.Application;
import android.text.TextUtils;

import com.lansaren.android.utils.SPUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class Debug {

    /**
     * Set by init; null until then.
     */
    public static Application application;

    public static String appEnvironment = "";

    /**
     * Returns "" for null. If any throwable in the cause chain is an UnknownHostException, only
     * that one is reported, as class name plus message; e.g. an IOException caused by
     * UnknownHostException("h") gives "java.net.UnknownHostException: h". Otherwise it returns the
     * full printed stack trace of the original throwable, causes included.
     */
    public static String describeThrowable(Throwable e) {

        if (e == null) {
            return "";
        }

        // Kept because e is reassigned while walking the chain, and the stack trace must start
        // from the top-level throwable.
        final Throwable originalThrowable = e;
        // an unknown host anywhere in the cause chain is reported without a stack trace
        while (true) {
            if (e instanceof UnknownHostException) {
                return e.getClass().getName() + ": " + e.getMessage();
            }
            if (e.getCause() == null) {
                break;
            }
            e = e.getCause();
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        originalThrowable.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    public static void init(Application app) {
        application = app;
        // The environment falls back to "release". It is read only here, so a later change to the
        // stored value takes effect only when init runs again.
        appEnvironment = SPUtils.get(Key.APP_ENV, getDefaultEnvironment(), Key.DEBUG_OPTIONS_SHARE_DATA).toString();
    }

    public static boolean is16kSwitchEnabled() {
        // Disabled by default, and a stored value that is not a Boolean also counts as disabled;
        // the other switch getters follow the same pattern with their own default.
        Object value = SPUtils.get(Key.KEY_16K_SWITCH, isAlwaysDisabled(), Key.DEBUG_OPTIONS_SHARE_DATA);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return false;
    }

    public static boolean isShootAvifSwitchEnabled() {
        Object value = SPUtils.get(Key.KEY_SHOOT_AVIF_SWITCH, isAlwaysDisabled(), Key.DEBUG_OPTIONS_SHARE_DATA);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return false;
    }

    public static boolean isDebugBuild() {
        // Empty means init has not stored an environment, which counts as not debug.
        if (TextUtils.isEmpty(appEnvironment)) {
            return false;
        }
        return "debug".equals(appEnvironment);
    }

    public static boolean isAutoScanDeviceCloseSwitchEnabled() {
        Object value = SPUtils.get(Key.KEY_AUTO_SCAN_DEVICE_CLOSE_SWITCH, isAlwaysDisabled(), Key.DEBUG_OPTIONS_SHARE_DATA);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return false;
    }

    public static boolean isGaloisOrientationSwitchEnabled() {
        Object value = SPUtils.get(Key.KEY_GALOIS_ORIENTATION_SWITCH, isAlwaysDisabled(), Key.DEBUG_OPTIONS_SHARE_DATA);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return false;
    }

    public static boolean isP4ShootInFlutter() {
        // Enabled both when the key yields its default and when the stored value is not a Boolean.
        Object value = SPUtils.get(Key.P4_SHOOT_IN_FLUTTER, isAlwaysEnabled(), Key.DEBUG_OPTIONS_SHARE_DATA);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return true;
    }

    public static boolean isCloseROPreviewEnabled() {
        Object value = SPUtils.get(Key.KEY_CLOSE_RO_PREVIEW, isAlwaysDisabled(), Key.DEBUG_OPTIONS_SHARE_DATA);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return false;
    }

    public static boolean isPanRotateSwitchEnabled() {
        Object value = SPUtils.get(Key.KEY_PAN_ROTATE_SWITCH, isAlwaysDisabled(), Key.DEBUG_OPTIONS_SHARE_DATA);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return false;
    }

    public static boolean isPanShootFocusSwitchEnabled() {
        Object value = SPUtils.get(Key.KEY_PAN_SHOOT_FOCUS_SWITCH, isAlwaysDisabled(), Key.DEBUG_OPTIONS_SHARE_DATA);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return false;
    }

    public static boolean isPhoneShootAnimateGuideEnabled() {
        Object value = SPUtils.get(Key.KEY_PHONE_SHOOT_ANIMATE_GUIDE, isAlwaysEnabled(), Key.DEBUG_OPTIONS_SHARE_DATA);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return false;
    }

    public static boolean isVendorSwitchEnabled() {
        Object value = SPUtils.get(Key.KEY_VENDOR_SWITCH, isAlwaysDisabled(), Key.DEBUG_OPTIONS_SHARE_DATA);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return false;
    }

    public static boolean isReleaseBuild() {
        // An empty environment counts as release. Any value other than "release" or "debug", e.g.
        // "test", makes both isReleaseBuild and isDebugBuild false.
        if (TextUtils.isEmpty(appEnvironment)) {
            return true;
        }
        return "release".equals(appEnvironment);
    }

    public static boolean isSaveScanDeviceEnabled() {
        Object value = SPUtils.get(Key.KEY_SAVE_SCAN_DEVICE, isAlwaysEnabled(), Key.DEBUG_OPTIONS_SHARE_DATA);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return true;
    }

    public static boolean isSectionLimitSwitchEnabled() {
        Object value = SPUtils.get(Key.KEY_SECTION_LIMIT_SWITCH, isAlwaysDisabled(), Key.DEBUG_OPTIONS_SHARE_DATA);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return false;
    }

    public static boolean isTarDeleteEnabled() {
        Object value = SPUtils.get(Key.KEY_TAR_DELETE, isAlwaysEnabled(), Key.DEBUG_OPTIONS_SHARE_DATA);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return true;
    }

    public static boolean isUseCellularEnabled() {
        Object value = SPUtils.get(Key.KEY_USE_CELLULAR, isAlwaysDisabled(), Key.DEBUG_OPTIONS_SHARE_DATA);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return false;
    }

    public static boolean isUseExpandCameraEnabled() {
        Object value = SPUtils.get(Key.KEY_USE_EXPAND_CAMERA, isAlwaysDisabled(), Key.DEBUG_OPTIONS_SHARE_DATA);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return false;
    }

    public static void printStackTraceIfDebug(Throwable e) {
        // Prints for any non-empty environment other than "release", not only "debug"; e.g. "test"
        // prints.
        if (isReleaseBuild() || e == null) {
            return;
        }
        e.printStackTrace();
    }

    /**
     * Named defaults passed to SPUtils by the switch getters.
     */
    public static boolean isAlwaysDisabled() {
        return false;
    }

    public static boolean isAlwaysEnabled() {
        return true;
    }

    public static String getDefaultEnvironment() {
        return "release";
    }

    /**
     * These strings are the stored keys, so renaming a constant is harmless, but changing a string
     * value means settings saved under the old key are no longer found.
     */
    public static class Key {

        public static final String KEY_16K_SWITCH = "16k_switch";

        private static final String KEY_AUTO_SCAN_DEVICE_CLOSE_SWITCH = "auto_scan_device_close_switch";

        public static final String KEY_SHOOT_AVIF_SWITCH = "shoot_avif_switch";

        private static final String KEY_GALOIS_ORIENTATION_SWITCH = "galois_orientation_switch";

        private static final String P4_SHOOT_IN_FLUTTER = "p4_shoot_in_flutter";

        private static final String KEY_PAN_ROTATE_SWITCH = "pan_rotate_switch";

        private static final String KEY_CLOSE_RO_PREVIEW = "close_ro_preview";

        private static final String KEY_PAN_SHOOT_FOCUS_SWITCH = "pan_shoot_focus_switch";

        public static final String KEY_PHONE_SHOOT_ANIMATE_GUIDE = "phone_shoot_animate_guide";

        public static final String KEY_VENDOR_SWITCH = "lansaren_switch";

        private static final String KEY_SAVE_SCAN_DEVICE = "save_scan_device";

        private static final String KEY_SECTION_LIMIT_SWITCH = "section_limit_switch";

        private static final String KEY_TAR_DELETE = "tar_delete";

        private static final String KEY_USE_CELLULAR = "use_cellular";

        private static final String KEY_USE_EXPAND_CAMERA = "use_expand_camera";


        /**
         * Name of the store that holds every debug setting, including the environment.
         */
        public static final String DEBUG_OPTIONS_SHARE_DATA = "debug_options_share_data";
        public static final String APP_ENV = "appEvn";
    }
}
