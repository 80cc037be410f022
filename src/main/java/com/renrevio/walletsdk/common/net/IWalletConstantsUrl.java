package com.renrevio.walletsdk.common.net;

/**
 * Server paths of the wallet API (relative to the environment's server URL).
 */
public interface IWalletConstantsUrl {

    String WALLET_SCHEME_URL = "/api/wallet/scheme/config";
}
