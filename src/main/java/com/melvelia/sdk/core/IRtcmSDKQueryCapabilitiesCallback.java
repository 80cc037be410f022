/*
 * Callback delivering an error code and service capabilities as CapabilitiesInfo.
 */
package com.melvelia.sdk.core;

import com.melvelia.sdk.model.CapabilitiesInfo;

/**
 * 服务开启信息
 */
public interface IRtcmSDKQueryCapabilitiesCallback {
    void onCapabilities(int errorcode, CapabilitiesInfo capInfo);
}
