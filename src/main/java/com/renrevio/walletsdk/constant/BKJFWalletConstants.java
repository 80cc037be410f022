package com.renrevio.walletsdk.constant;

/**
 * Constants of the wallet SDK.
 */
public class BKJFWalletConstants {

    public static class WalletVersion {
        public static final String WALLET_SDK_VERSION = "3.1.1.0";
    }
}
