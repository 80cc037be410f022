/*
 * Runnable that passes status and a raw beams List to onLssrBeam. Only the callback interface
 * fixes the list's element type.
 */
package com.melvelia.sdk.core.wrapper;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.List;

public class RtcmSDKGetLssrBeamCallbackRunnable implements Runnable {
    public int status;
    public List beams;
    public RtcmSDKGetLssrBeamCallback owner;

    @Override
    public void run() {
        AppMethodBeat.i(93063);
        RtcmSDKGetLssrBeamCallback.getCallback(owner).onLssrBeam(status, beams);
        AppMethodBeat.o(93063);
    }
}
