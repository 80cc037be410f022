/*
 * Wraps one private SharedPreferences file as a lazily created singleton holding the wallet token,
 * the gray tag and the host's extra-info map. The extra info is written as Gson JSON and read back
 * into a HashMap, so callers such as BKSystemUtils and BKWalletBusiness get a map even when
 * nothing was stored. clear removes every key, the token and the tag included.
 */
package com.renrevio.walletsdk.common.info;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrevio.walletsdk.common.utils.BKJFWalletConvert;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-app wallet state kept in SharedPreferences: the wallet token, the gray (pre-release) tag and
 * the host's common parameters (extra info). finishWallet clears it.
 */
public class BKJFWalletConfigStore {

    private static final String SP_NAME = "bkjf_wallet_config_store";
    private static final String KEY_TOKEN = "wallet_token";
    private static final String KEY_PRE_TAG = "pre_tag";
    private static final String KEY_EXTRA_INFO = "extra_info";

    private static volatile BKJFWalletConfigStore sInstance;

    private final SharedPreferences mSp;

    private BKJFWalletConfigStore(Context context) {
        mSp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The context of the first call opens the file; contexts passed later are ignored.
     */
    public static BKJFWalletConfigStore getInstance(Context context) {
        if (sInstance == null) {
            synchronized (BKJFWalletConfigStore.class) {
                if (sInstance == null) {
                    sInstance = new BKJFWalletConfigStore(context);
                }
            }
        }
        return sInstance;
    }

    public String getWalletToken() {
        return mSp.getString(KEY_TOKEN, "");
    }

    public boolean isPreTag() {
        return mSp.getBoolean(KEY_PRE_TAG, false);
    }

    public void setupExtraInfo(Map<String, Object> extraInfo) {
        mSp.edit().putString(KEY_EXTRA_INFO, extraInfo == null ? "" : BKJFWalletConvert.toJson(extraInfo)).apply();
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getExtraInfo() {
        // Gson reads JSON numbers back as Double, so a stored 5 returns as 5.0; empty or malformed
        // text gives null here and then an empty map.
        Map<String, Object> map = BKJFWalletConvert.fromJson(mSp.getString(KEY_EXTRA_INFO, ""), HashMap.class);
        return map != null ? map : new HashMap<String, Object>();
    }

    public void clear() {
        mSp.edit().clear().apply();
    }
}
