/*
 * Runnable that passes startStatus and then startResult to onStart. Swapping the two fields would
 * silently swap the arguments, since both are ints.
 */
package com.melvelia.sdk.core.wrapper;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class RtcmSDKCallback$4 implements Runnable {
    public int startStatus;
    public int startResult;
    public RtcmSDKCallback owner;

    @Override
    public void run() {
        AppMethodBeat.i(93044);
        RtcmSDKCallback.getCallback(owner).onStart(startStatus, startResult);
        AppMethodBeat.o(93044);
    }
}
