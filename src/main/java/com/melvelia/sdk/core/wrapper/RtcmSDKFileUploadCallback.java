/*
 * Pairs an Android Handler with an IRtcmSDKFileUploadCallback in final fields fixed at
 * construction. RtcmSDKFileUploadCallbackRunnable reaches the callback through the static getCallback,
 * which requires a non-null owner.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKFileUploadCallback;

public class RtcmSDKFileUploadCallback {
    public final Handler handler;
    public final IRtcmSDKFileUploadCallback callback;

    public RtcmSDKFileUploadCallback(Handler handler, IRtcmSDKFileUploadCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    public static IRtcmSDKFileUploadCallback getCallback(RtcmSDKFileUploadCallback owner) {
        return owner.callback;
    }
}
