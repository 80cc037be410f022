/*
 * Main callback of the RTCM SDK: correction data, status codes, auth result, start result and
 * capability status.
 */
package com.melvelia.sdk.core;

import java.util.List;

public interface IRtcmSDKCallback {

    void onData(int channel, byte[] data);

    void onStatus(int status);

    void onAuth(int code, List<CapInfo> capInfoList);

    void onStart(int startStatus, int startResult);

    void onCapStatus(int capId, int capStatus);
}
