package com.cydetec.sdk.analytics.dependency;

/**
 * Implemented by pages whose analytics product id is known only at run time.
 */
public interface AnalyticsPidInfo {
    String getAnalyticsPid();
}
