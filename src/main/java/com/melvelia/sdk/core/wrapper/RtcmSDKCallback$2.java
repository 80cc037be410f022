/*
 * Runnable that delivers a single status int to onStatus on the owner's callback. owner must be
 * set before run.
 */
package com.melvelia.sdk.core.wrapper;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class RtcmSDKCallback$2 implements Runnable {
    public int status;
    public RtcmSDKCallback owner;

    @Override
    public void run() {
        AppMethodBeat.i(90051);
        RtcmSDKCallback.getCallback(owner).onStatus(status);
        AppMethodBeat.o(90051);
    }
}
