package com.cydetec.sdk.analytics.dependency;

/**
 * Implemented by pages whose analytics page id is known only at run time.
 */
public interface AnalyticsPageInfo {
    String getAnalyticsPageId();
}
