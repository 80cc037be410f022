/*
 * Runnable that forwards the event int and a GeoFenceInfo to onGeoFence on the owner's callback.
 * owner must be set before run.
 */
package com.melvelia.sdk.core.wrapper;

import com.melvelia.sdk.model.GeoFenceInfo;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class RtcmSDKGeoFenceCallbackRunnable implements Runnable {
    public int event;
    public GeoFenceInfo info;
    public RtcmSDKGeoFenceCallback owner;

    @Override
    public void run() {
        AppMethodBeat.i(93984);
        RtcmSDKGeoFenceCallback.getCallback(owner).onGeoFence(event, info);
        AppMethodBeat.o(93984);
    }
}
