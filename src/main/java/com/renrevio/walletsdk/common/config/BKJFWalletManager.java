/*
 * Keeps the single process-wide wallet configuration. getInstance creates the holder lazily with
 * double-checked locking on a volatile field, and init stores the config and, when it has a
 * context, initializes BKJFWalletAppInfo with that context.
 */
package com.renrevio.walletsdk.common.config;

import com.renrevio.walletsdk.common.info.BKJFWalletAppInfo;

/**
 * Holds the wallet SDK's configuration after init.
 */
public class BKJFWalletManager {

    private static volatile BKJFWalletManager sInstance;

    private BKJFWalletConfig mWalletConfig;

    private BKJFWalletManager() {
    }

    public static BKJFWalletManager getInstance() {
        if (sInstance == null) {
            synchronized (BKJFWalletManager.class) {
                if (sInstance == null) {
                    sInstance = new BKJFWalletManager();
                }
            }
        }
        return sInstance;
    }

    public void init(BKJFWalletConfig config) {
        // Stored even when null; BKJFWalletLog then stays silent.
        mWalletConfig = config;
        if (config != null && config.getContext() != null) {
            BKJFWalletAppInfo.getInstance().init(config.getContext());
        }
    }

    public BKJFWalletConfig getWalletConfig() {
        return mWalletConfig;
    }
}
