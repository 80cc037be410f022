/*
 * Pairs an Android Handler with an IRtcmSDKCallback in final fields. The five Runnables
 * RtcmSDKCallback$1 through $5 all reach this one callback through the static getCallback.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKCallback;

public class RtcmSDKCallback {
    public final Handler handler;
    public final IRtcmSDKCallback callback;

    public RtcmSDKCallback(Handler handler, IRtcmSDKCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    public static IRtcmSDKCallback getCallback(RtcmSDKCallback owner) {
        return owner.callback;
    }
}
