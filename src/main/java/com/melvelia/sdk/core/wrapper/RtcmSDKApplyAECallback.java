/*
 * Pairs an Android Handler with an IRtcmSDKApplyAECallback in final fields fixed at construction.
 * RtcmSDKApplyAECallback$1 reaches the callback only through the static getCallback, which needs a
 * non-null owner.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKApplyAECallback;

public class RtcmSDKApplyAECallback {
    public final Handler handler;
    public final IRtcmSDKApplyAECallback callback;

    public RtcmSDKApplyAECallback(Handler handler, IRtcmSDKApplyAECallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    public static IRtcmSDKApplyAECallback getCallback(RtcmSDKApplyAECallback owner) {
        return owner.callback;
    }
}
