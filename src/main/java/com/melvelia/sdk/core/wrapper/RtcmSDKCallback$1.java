/*
 * Runnable that passes channel and the data byte array to onData. run hands over the same array
 * reference it holds, without copying.
 */
package com.melvelia.sdk.core.wrapper;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class RtcmSDKCallback$1 implements Runnable {
    public int channel;
    public byte[] data;
    public RtcmSDKCallback owner;

    @Override
    public void run() {
        AppMethodBeat.i(92874);
        RtcmSDKCallback.getCallback(owner).onData(channel, data);
        AppMethodBeat.o(92874);
    }
}
