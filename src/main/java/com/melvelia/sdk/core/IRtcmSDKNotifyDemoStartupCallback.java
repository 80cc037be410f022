/*
 * Callback delivering an error code and the demo period as NotifyDemoStartupResult.
 */
package com.melvelia.sdk.core;

/**
 * Demo启动回调
 */
public interface IRtcmSDKNotifyDemoStartupCallback {
    void onDemoStartup(int errorcode, NotifyDemoStartupResult result);
}
