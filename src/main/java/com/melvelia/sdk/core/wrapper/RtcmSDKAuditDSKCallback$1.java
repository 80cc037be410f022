/*
 * Runnable that passes its result int to onResult on the owner's callback. owner must be assigned
 * before run is called.
 */
package com.melvelia.sdk.core.wrapper;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class RtcmSDKAuditDSKCallback$1 implements Runnable {
    public int result;
    public RtcmSDKAuditDSKCallback owner;

    @Override
    public void run() {
        AppMethodBeat.i(92823);
        RtcmSDKAuditDSKCallback.getCallback(owner).onResult(result);
        AppMethodBeat.o(92823);
    }
}
