/*
 * Pairs an Android Handler with an IRtcmSDKEncConfigCallback in final fields set at construction.
 * RtcmSDKEncConfigCallbackRunnable reaches the callback through the static getCallback, which needs a
 * non-null owner.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKEncConfigCallback;

public class RtcmSDKEncConfigCallback {
    public final Handler handler;
    public final IRtcmSDKEncConfigCallback callback;

    public RtcmSDKEncConfigCallback(Handler handler, IRtcmSDKEncConfigCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    public static IRtcmSDKEncConfigCallback getCallback(RtcmSDKEncConfigCallback owner) {
        return owner.callback;
    }
}
