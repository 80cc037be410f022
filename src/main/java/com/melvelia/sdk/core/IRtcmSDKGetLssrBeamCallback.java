/*
 * Callback delivering an error code and a list of LssrBeamSatInfo entries.
 */
package com.melvelia.sdk.core;

import com.melvelia.sdk.model.LssrBeamSatInfo;

import java.util.List;

/**
 * 获取波束回调
 */
public interface IRtcmSDKGetLssrBeamCallback {
    void onLssrBeam(int errorCode, List<LssrBeamSatInfo> satInfoList);
}
