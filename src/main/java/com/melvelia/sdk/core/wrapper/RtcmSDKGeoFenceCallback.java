/*
 * Pairs an Android Handler with an IRtcmSDKGeoFenceCallback in final fields set at construction.
 * RtcmSDKGeoFenceCallbackRunnable reaches the callback through the static getCallback, which needs a
 * non-null owner.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKGeoFenceCallback;

public class RtcmSDKGeoFenceCallback {
    public final Handler handler;
    public final IRtcmSDKGeoFenceCallback callback;

    public RtcmSDKGeoFenceCallback(Handler handler, IRtcmSDKGeoFenceCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    public static IRtcmSDKGeoFenceCallback getCallback(RtcmSDKGeoFenceCallback owner) {
        return owner.callback;
    }
}
