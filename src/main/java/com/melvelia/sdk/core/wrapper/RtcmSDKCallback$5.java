/*
 * Runnable that passes capId and then capStatus to onCapStatus on the owner's callback. Both ints
 * stay 0 until they are set.
 */
package com.melvelia.sdk.core.wrapper;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class RtcmSDKCallback$5 implements Runnable {
    public int capId;
    public int capStatus;
    public RtcmSDKCallback owner;

    @Override
    public void run() {
        AppMethodBeat.i(92463);
        RtcmSDKCallback.getCallback(owner).onCapStatus(capId, capStatus);
        AppMethodBeat.o(92463);
    }
}
