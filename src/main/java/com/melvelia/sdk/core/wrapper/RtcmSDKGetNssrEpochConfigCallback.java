/*
 * Pairs an Android Handler with a callback in final fields. The wrapper's name omits Coord, but
 * its field and getCallback use IRtcmSDKGetNssrCoordEpochConfigCallback.
 * RtcmSDKGetNssrEpochConfigCallbackRunnable needs a non-null owner.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKGetNssrCoordEpochConfigCallback;

public class RtcmSDKGetNssrEpochConfigCallback {
    public final Handler handler;
    public final IRtcmSDKGetNssrCoordEpochConfigCallback callback;

    public RtcmSDKGetNssrEpochConfigCallback(Handler handler, IRtcmSDKGetNssrCoordEpochConfigCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    public static IRtcmSDKGetNssrCoordEpochConfigCallback getCallback(RtcmSDKGetNssrEpochConfigCallback owner) {
        return owner.callback;
    }
}
