/*
 * Runnable that forwards status and the data byte array to onEncConfig. run passes the array
 * reference it holds, without copying it.
 */
package com.melvelia.sdk.core.wrapper;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class RtcmSDKEncConfigCallbackRunnable implements Runnable {
    public int status;
    public byte[] data;
    public RtcmSDKEncConfigCallback owner;

    @Override
    public void run() {
        AppMethodBeat.i(88522);
        RtcmSDKEncConfigCallback.getCallback(owner).onEncConfig(status, data);
        AppMethodBeat.o(88522);
    }
}
