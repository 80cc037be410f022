/*
 * Pairs an Android Handler with an IRtcmSDKAuditDSKCallback in final fields fixed at construction.
 * RtcmSDKAuditDSKCallback$1 reaches the callback through the static getCallback, which needs a
 * non-null owner.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKAuditDSKCallback;

public class RtcmSDKAuditDSKCallback {
    public final Handler handler;
    public final IRtcmSDKAuditDSKCallback callback;

    public RtcmSDKAuditDSKCallback(Handler handler, IRtcmSDKAuditDSKCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    public static IRtcmSDKAuditDSKCallback getCallback(RtcmSDKAuditDSKCallback owner) {
        return owner.callback;
    }
}
