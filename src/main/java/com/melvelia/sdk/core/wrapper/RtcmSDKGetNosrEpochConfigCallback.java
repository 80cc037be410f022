/*
 * Pairs an Android Handler with a callback in final fields. The wrapper's name omits Coord, but
 * its field and getCallback use IRtcmSDKGetNosrCoordEpochConfigCallback.
 * RtcmSDKGetNosrEpochConfigCallbackRunnable needs a non-null owner.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKGetNosrCoordEpochConfigCallback;

public class RtcmSDKGetNosrEpochConfigCallback {
    public final Handler handler;
    public final IRtcmSDKGetNosrCoordEpochConfigCallback callback;

    public RtcmSDKGetNosrEpochConfigCallback(Handler handler, IRtcmSDKGetNosrCoordEpochConfigCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    public static IRtcmSDKGetNosrCoordEpochConfigCallback getCallback(RtcmSDKGetNosrEpochConfigCallback owner) {
        return owner.callback;
    }
}
