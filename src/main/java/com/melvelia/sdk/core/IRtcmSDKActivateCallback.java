/*
 * Callback receiving an activation error code and a list of ActivateResult items.
 */
package com.melvelia.sdk.core;

import java.util.List;

/**
 * 激活回调
 */
public interface IRtcmSDKActivateCallback {
    void onActivate(int errorCode, List<ActivateResult> activateResultList);
}
