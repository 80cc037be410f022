/*
 * Callback delivering an error code and a list of CapInfo records.
 */
package com.melvelia.sdk.core;

import java.util.List;

/**
 * 在线能力回调
 */
public interface IRtcmSDKGetOnlineCapInfoCallback {
    void onOnlineCapInfo(int errorCode, List<CapInfo> capInfoList);
}
