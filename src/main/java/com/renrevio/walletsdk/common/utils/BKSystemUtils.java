package com.renrevio.walletsdk.common.utils;

import android.content.Context;

import com.renrevio.walletsdk.common.info.BKJFWalletConfigStore;

import java.util.Map;

/**
 * System/host facts sent with wallet requests.
 */
public class BKSystemUtils {

    /**
     * The host's client type from the extra info (RsPayManager sets "clientType"), else "android".
     */
    public static String getClientType(Context context) {
        Map<String, Object> extraInfo = BKJFWalletConfigStore.getInstance(context).getExtraInfo();
        Object clientType = extraInfo.get("clientType");
        return clientType != null ? String.valueOf(clientType) : "android";
    }
}
