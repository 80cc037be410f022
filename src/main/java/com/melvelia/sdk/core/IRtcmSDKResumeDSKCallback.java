/*
 * Callback reporting only the error code of a resume DSK request.
 */
package com.melvelia.sdk.core;

/**
 * 恢复DSK回调
 */
public interface IRtcmSDKResumeDSKCallback {
    void onResumeDSK(int errorCode);
}
