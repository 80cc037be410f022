/*
 * Builds the JSON strings the wallet hands to the page and the host listener, each by filling a
 * HashMap and serializing it with Gson, and gathers device facts for risk data. The failure and
 * cancel shapes carry code "0" or "-1" with data as the literal text "{}", a string rather than a
 * nested object.
 */
package com.renrevio.walletsdk.contract;

import android.content.Context;
import android.os.Build;

import com.renrevio.walletsdk.common.info.BKJFWalletAppInfo;
import com.renrevio.walletsdk.common.info.BKJFWalletConfigStore;
import com.renrevio.walletsdk.common.listener.BKCompletionListener;
import com.renrevio.walletsdk.common.utils.BKJFWalletConvert;
import com.renrevio.walletsdk.constant.BKJFWalletConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Result JSON for the JS bridge and the host listener, and the device info the page asks for.
 * Codes follow the host's PayResult: "1" success, "0" failure, "-1" cancelled.
 */
public class BKWalletBusiness {

    public static String callJSSuccessJson(Map<String, Object> data) {
        // Serializes the given map as is with no code field added; a null map gives the text null.
        return BKJFWalletConvert.toJson(data);
    }

    public static String callJSFailedNoneJson() {
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("code", "0");
        objectMap.put("data", "{}");
        return BKJFWalletConvert.toJson(objectMap);
    }

    public static String cancelJson() {
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("code", "-1");
        objectMap.put("data", "{}");
        return BKJFWalletConvert.toJson(objectMap);
    }

    /**
     * Without a wallet token only the cashier opens; other schemes report failure at once.
     */
    public static void sendTokenFailedSchemeListener(BKCompletionListener listener) {
        if (listener == null) return;
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("code", "0");
        // Here data is a plain message instead of "{}".
        objectMap.put("data", "token is empty");
        listener.walletCompletionCallBack(BKJFWalletConvert.toJson(objectMap));
    }

    public static Map<String, Object> getAllDeviceInfo(Context context) {
        Map<String, Object> info = new HashMap<>();
        BKJFWalletAppInfo appInfo = BKJFWalletAppInfo.getInstance();
        info.put("os", "android");
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("sdkInt", Build.VERSION.SDK_INT);
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        // screen is a static field of BKJFWalletAppInfo, while the version and package name come
        // from its instance.
        info.put("screen", BKJFWalletAppInfo.screen);
        info.put("appVersion", appInfo.versionName);
        info.put("packageName", appInfo.packageNames);
        info.put("walletSdkVersion", BKJFWalletConstants.WalletVersion.WALLET_SDK_VERSION);
        if (context != null) {
            // appDeviceId comes from the host's extra info and is null when never set; with a null
            // context the key is left out.
            Map<String, Object> extraInfo = BKJFWalletConfigStore.getInstance(context).getExtraInfo();
            info.put("appDeviceId", extraInfo.get("appDeviceId"));
        }
        return info;
    }
}
