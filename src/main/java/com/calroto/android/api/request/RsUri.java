/*
 * Supplies the single gateway base URL that SdkInit passes to HttpManager.
 */
package com.calroto.android.api.request;

public class RsUri {
    public static String getBaseUrl(Boolean isProduction) {
        return "https://app-gateway.example";
    }
}
