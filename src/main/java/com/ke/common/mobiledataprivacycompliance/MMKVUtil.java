/*
 * Wraps a single lazily opened MMKV instance in multi-process mode, so several processes share a
 * few typed values. These are the activity count, the current activity name, the privacy agreement
 * flag, a device id string and a user sampling flag. Every accessor goes through getMmkv and falls
 * back to a fixed default (false, -1 or an empty string) when no instance can be obtained, so the
 * getters never return null. Setters return what encode reported, or false without an instance.
 */
package com.ke.common.mobiledataprivacycompliance;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.tencent.mmkv.MMKV;

/**
 * Description: MMKV工具类
 */
public final class MMKVUtil {

    /**
     * Cached instance filled by getMmkv; it stays null after a failed attempt, so the next call
     * tries to open it again.
     */
    public static MMKV mmkvInstance = null;
    // activity count
    private static final String KEY_ACTIVITY_COUNT = "activity_count_key";
    // 当前activity
    private static final String KEY_CURRENT_ACTIVITY_NAME = "current_activity_name_key";
    // 隐私协议弹窗同意标志
    private static final String KEY_PRIVACY_AGREEMENT_STATE = "privacy_agreement_state_key";
    // 设备id
    private static final String KEY_ANDROID_ID = "android_id";
    // 用户采样标识
    private static final String KEY_USER_SAMPLING_FLAG = "user_sampling_flag";

    // init
    public static MMKV getMmkv() {
        AppMethodBeat.i(103227);
        try {
            if (mmkvInstance != null) {
                AppMethodBeat.o(103227);
                return mmkvInstance;
            }
            // A null root directory means MMKV is not yet initialized in this process.
            // Initialization uses the context stored by MobileDataPrivacyComplianceManager.init,
            // and any throwable from it ends in the null return below.
            if (MMKV.getRootDir() == null) {
                MMKV.initialize(MobileDataPrivacyComplianceManager.getAppContext());
            }
            String mmkvID = "mobile_data_privacy_compliance_manager_mmkv_id";
            // Multi-process mode lets every process open the same store under this id, which is
            // how a count written in one process reaches isAppForeground in another.
            mmkvInstance = MMKV.mmkvWithID(mmkvID, MMKV.MULTI_PROCESS_MODE);
            AppMethodBeat.o(103227);
            return mmkvInstance;
        } catch (Throwable ignored) {
        }
        AppMethodBeat.o(103227);
        return null;
    }

    // activity count
    public static boolean setActivityCount(int count) {
        AppMethodBeat.i(103257);
        MMKV mmkv = getMmkv();
        if (mmkv != null) {
            // Unlike most getters, the setters have no try/catch, so an exception from encode
            // reaches the caller.
            boolean encode = mmkv.encode(KEY_ACTIVITY_COUNT, count);
            AppMethodBeat.o(103257);
            return encode;
        }
        AppMethodBeat.o(103257);
        return false;
    }

    // activity count
    public static int getActivityCount() {
        AppMethodBeat.i(103248);
        try {
            MMKV mmkv = getMmkv();
            if (mmkv != null) {
                // The default of -1 separates a count that was never written from a stored 0;
                // ActivityStateMonitor treats negative values as unset.
                int count = mmkv.decodeInt(KEY_ACTIVITY_COUNT, -1);
                AppMethodBeat.o(103248);
                return count;
            }
        } catch (Throwable ignored) {
        }
        AppMethodBeat.o(103248);
        return -1;
    }

    // 当前activity
    public static boolean setCurrentActivityName(String name) {
        AppMethodBeat.i(103269);
        MMKV mmkv = getMmkv();
        if (mmkv != null) {
            boolean encode = mmkv.encode(KEY_CURRENT_ACTIVITY_NAME, name);
            AppMethodBeat.o(103269);
            return encode;
        }
        AppMethodBeat.o(103269);
        return false;
    }

    // 当前activity
    public static String getCurrentActivityName() {
        AppMethodBeat.i(103264);
        MMKV mmkv = getMmkv();
        if (mmkv != null) {
            // Returns an empty string when no name is stored or no instance exists, so callers
            // never get null.
            String name = mmkv.decodeString(KEY_CURRENT_ACTIVITY_NAME, "");
            AppMethodBeat.o(103264);
            return name;
        }
        AppMethodBeat.o(103264);
        return "";
    }

    // 隐私协议同意标志
    public static boolean setPrivacyAgreementState(boolean agreement) {
        AppMethodBeat.i(103242);
        MMKV mmkv = getMmkv();
        if (mmkv != null) {
            boolean encode = mmkv.encode(KEY_PRIVACY_AGREEMENT_STATE, agreement);
            AppMethodBeat.o(103242);
            return encode;
        }
        AppMethodBeat.o(103242);
        return false;
    }

    // 隐私协议同意标志
    public static boolean getPrivacyAgreementState() {
        AppMethodBeat.i(103234);
        try {
            MMKV mmkv = getMmkv();
            if (mmkv != null) {
                // A missing value reads as not agreed, and so does a storage failure, through the
                // catch below.
                boolean state = mmkv.decodeBool(KEY_PRIVACY_AGREEMENT_STATE, false);
                AppMethodBeat.o(103234);
                return state;
            }
        } catch (Throwable ignored) {

        }
        AppMethodBeat.o(103234);
        return false;
    }

    // 设备id
    public static boolean setAndroidId(String id) {
        AppMethodBeat.i(103285);
        MMKV mmkv = getMmkv();
        if (mmkv != null) {
            boolean encode = mmkv.encode(KEY_ANDROID_ID, id);
            AppMethodBeat.o(103285);
            return encode;
        }
        AppMethodBeat.o(103285);
        return false;
    }

    // 设备id
    public static String getAndroidId() {
        AppMethodBeat.i(103279);
        try {
            MMKV mmkv = getMmkv();
            if (mmkv != null) {
                // Falls back to an empty string both for a missing key and for any failure.
                String id = mmkv.decodeString(KEY_ANDROID_ID, "");
                AppMethodBeat.o(103279);
                return id;
            }
        } catch (Throwable ignored) {
        }
        AppMethodBeat.o(103279);
        return "";
    }

    // 用户采样标识
    public static boolean setUserSamplingFlag(boolean userSamplingFlag) {
        AppMethodBeat.i(103294);
        MMKV mmkv = getMmkv();
        if (mmkv != null) {
            boolean encode = mmkv.encode(KEY_USER_SAMPLING_FLAG, userSamplingFlag);
            AppMethodBeat.o(103294);
            return encode;
        }
        AppMethodBeat.o(103294);
        return false;
    }

    // 用户采样标识
    public static boolean getUserSamplingFlag() {
        AppMethodBeat.i(103290);
        try {
            MMKV mmkv = getMmkv();
            if (mmkv != null) {
                // Like the agreement flag, this reads as false when nothing is stored or when
                // storage fails.
                boolean flag = mmkv.decodeBool(KEY_USER_SAMPLING_FLAG, false);
                AppMethodBeat.o(103290);
                return flag;
            }
        } catch (Throwable ignored) {
        }
        AppMethodBeat.o(103290);
        return false;
    }
}
