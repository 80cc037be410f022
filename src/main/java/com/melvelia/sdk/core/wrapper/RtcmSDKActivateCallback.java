/*
 * Pairs an Android Handler with an IRtcmSDKActivateCallback in final fields set once at
 * construction. RtcmSDKActivateCallback$1 reads the callback through the static getCallback, which
 * throws NullPointerException when owner is null.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKActivateCallback;

public class RtcmSDKActivateCallback {
    public final Handler handler;
    public final IRtcmSDKActivateCallback callback;

    public RtcmSDKActivateCallback(Handler handler, IRtcmSDKActivateCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    public static IRtcmSDKActivateCallback getCallback(RtcmSDKActivateCallback owner) {
        return owner.callback;
    }
}
