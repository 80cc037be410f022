/*
 * Runnable that delivers code and a raw List to onAuth. The list is untyped here, so only the
 * callback interface fixes its element type.
 */
package com.melvelia.sdk.core.wrapper;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.List;

public class RtcmSDKCallback$3 implements Runnable {
    public int code;
    public List list;
    public RtcmSDKCallback owner;

    @Override
    public void run() {
        AppMethodBeat.i(92978);
        RtcmSDKCallback.getCallback(owner).onAuth(code, list);
        AppMethodBeat.o(92978);
    }
}
