// Stand-in for the carrier one-login SDK's BaseConfig (com.sdk.base.module.config), which no
// registry serves: the app key (apk) and carrier code (cm) the SDK's init stores for its requests.
package com.sdk.base.module.config;

public final class BaseConfig {

    public static String apk;

    public static String cm;

    private BaseConfig() {
    }
}
