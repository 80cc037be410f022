/*
 * Callback reporting only the error code of an accuracy enhancement request.
 */
package com.melvelia.sdk.core;

/**
 * 申请精度增强回调
 */
public interface IRtcmSDKApplyAECallback {
    void onApplyAccuracyEnhancement(int errorCode);
}
