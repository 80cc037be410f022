package com.ke.httpserver.gateway;

/**
 * Addresses of the APM gateway.
 */
public final class LJGatewayConstants {

    private static final String HOST_RELEASE = "apm-gateway.example";
    private static final String HOST_DEBUG = "test.apm-gateway.example";

    private LJGatewayConstants() {
    }

    public static String getHost(boolean isDebug) {
        return isDebug ? HOST_DEBUG : HOST_RELEASE;
    }

    /**
     * @return the gateway's base URI, ending with "/"
     */
    public static String getBaseUri(boolean isDebug) {
        return (isDebug ? "http://" : "https://") + getHost(isDebug) + "/";
    }
}
