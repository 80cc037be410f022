/*
 * Pairs an Android Handler with an IRtcmSDKDownloadFileCallback in final fields set at
 * construction. RtcmSDKDownloadFileCallbackRunnable reaches the callback through the static getCallback,
 * which requires a non-null owner.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKDownloadFileCallback;

public class RtcmSDKDownloadFileCallback {
    public final Handler handler;
    public final IRtcmSDKDownloadFileCallback callback;

    public RtcmSDKDownloadFileCallback(Handler handler, IRtcmSDKDownloadFileCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    public static IRtcmSDKDownloadFileCallback getCallback(RtcmSDKDownloadFileCallback owner) {
        return owner.callback;
    }
}
