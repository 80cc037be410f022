/*
 * Runnable that passes status and a NssrCoordEpochInfo to onNssrCoordEpochConfig on the owner's
 * callback. owner must be assigned before run, or getCallback throws NullPointerException.
 */
package com.melvelia.sdk.core.wrapper;

import com.melvelia.sdk.model.NssrCoordEpochInfo;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class RtcmSDKGetNssrEpochConfigCallbackRunnable implements Runnable {
    public int status;
    public NssrCoordEpochInfo info;
    public RtcmSDKGetNssrEpochConfigCallback owner;

    @Override
    public void run() {
        AppMethodBeat.i(88722);
        RtcmSDKGetNssrEpochConfigCallback.getCallback(owner).onNssrCoordEpochConfig(status, info);
        AppMethodBeat.o(88722);
    }
}
