/*
 * Pairs an Android Handler with an IRtcmSDKGetOnlineCapInfoCallback in final fields set once at
 * construction. RtcmSDKGetOnlineCapInfoCallback$1 reaches the callback through the static
 * getCallback, which requires a non-null owner.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKGetOnlineCapInfoCallback;

public class RtcmSDKGetOnlineCapInfoCallback {
    public final Handler handler;
    public final IRtcmSDKGetOnlineCapInfoCallback callback;

    public RtcmSDKGetOnlineCapInfoCallback(Handler handler, IRtcmSDKGetOnlineCapInfoCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    public static IRtcmSDKGetOnlineCapInfoCallback getCallback(RtcmSDKGetOnlineCapInfoCallback owner) {
        return owner.callback;
    }
}
