package com.cydetec.common.abtest.internal;

import com.cydetec.common.abtest.IABTestConfig;

/**
 * Holds the app's AB test settings (init), which the request header interceptor reads.
 */
public final class ABTestApi {

    private static volatile IABTestConfig sConfig;

    private ABTestApi() {
    }

    public static void init(IABTestConfig config) {
        sConfig = config;
    }

    public static IABTestConfig getABTestConfig() {
        return sConfig;
    }
}
