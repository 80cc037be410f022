/*
 * Holds the fields Gson fills from a scheme's data JSON; the navigation type appears both at top
 * level and inside navSettings, each null when absent.
 */
package com.renrevio.walletsdk.model;

import java.io.Serializable;

/**
 * The "data" JSON of a WalletSDK:// scheme.
 */
public class BKWalletSchemeData implements Serializable {
    public String orderId;
    public String animationType;
    public String navType;
    public String navCloseType;
    public NavSettings navSettings;

    public static class NavSettings implements Serializable {
        public String navType;
    }
}
