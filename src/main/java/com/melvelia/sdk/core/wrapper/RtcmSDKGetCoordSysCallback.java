/*
 * Pairs an Android Handler with an IRtcmSDKGetCoordSysCallback in final fields fixed at
 * construction. RtcmSDKGetCoordSysCallbackRunnable reaches the callback through the static getCallback,
 * which requires a non-null owner.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKGetCoordSysCallback;

public class RtcmSDKGetCoordSysCallback {
    public final Handler handler;
    public final IRtcmSDKGetCoordSysCallback callback;

    public RtcmSDKGetCoordSysCallback(Handler handler, IRtcmSDKGetCoordSysCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    public static IRtcmSDKGetCoordSysCallback getCallback(RtcmSDKGetCoordSysCallback owner) {
        return owner.callback;
    }
}
