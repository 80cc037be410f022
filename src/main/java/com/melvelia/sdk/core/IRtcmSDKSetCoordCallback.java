/*
 * Callback receiving the result code of setting the coordinate system.
 */
package com.melvelia.sdk.core;

public interface IRtcmSDKSetCoordCallback {

    void onResult(int code);
}
