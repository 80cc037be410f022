/*
 * Pairs an Android Handler with an IRtcmSDKGetLssrBeamCallback in final fields fixed at
 * construction. RtcmSDKGetLssrBeamCallbackRunnable reaches the callback through the static getCallback,
 * which requires a non-null owner.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKGetLssrBeamCallback;

public class RtcmSDKGetLssrBeamCallback {
    public final Handler handler;
    public final IRtcmSDKGetLssrBeamCallback callback;

    public RtcmSDKGetLssrBeamCallback(Handler handler, IRtcmSDKGetLssrBeamCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    public static IRtcmSDKGetLssrBeamCallback getCallback(RtcmSDKGetLssrBeamCallback owner) {
        return owner.callback;
    }
}
