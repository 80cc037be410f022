/*
 * Runnable that passes status and a CoordSysInfo to onCoordSys on the owner's callback. info is
 * passed as held, and is null if it was never assigned.
 */
package com.melvelia.sdk.core.wrapper;

import com.melvelia.sdk.core.CoordSysInfo;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class RtcmSDKGetCoordSysCallbackRunnable implements Runnable {
    public int status;
    public CoordSysInfo info;
    public RtcmSDKGetCoordSysCallback owner;

    @Override
    public void run() {
        AppMethodBeat.i(92483);
        RtcmSDKGetCoordSysCallback.getCallback(owner).onCoordSys(status, info);
        AppMethodBeat.o(92483);
    }
}
