/*
 * Runnable that passes status and a NosrCoordEpochInfo to onNosrCoordEpochConfig on the owner's
 * callback. owner must be assigned before run, or getCallback throws NullPointerException.
 */
package com.melvelia.sdk.core.wrapper;

import com.melvelia.sdk.model.NosrCoordEpochInfo;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class RtcmSDKGetNosrEpochConfigCallbackRunnable implements Runnable {
    public int status;
    public NosrCoordEpochInfo info;
    public RtcmSDKGetNosrEpochConfigCallback owner;

    @Override
    public void run() {
        AppMethodBeat.i(93864);
        RtcmSDKGetNosrEpochConfigCallback.getCallback(owner).onNosrCoordEpochConfig(status, info);
        AppMethodBeat.o(93864);
    }
}
