/*
 * Runnable that forwards status and list to onActivate on the owner's callback. owner must be set
 * before run, or getCallback throws NullPointerException.
 */
package com.melvelia.sdk.core.wrapper;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.List;

public class RtcmSDKActivateCallback$1 implements Runnable {
    public int status;
    public List list;
    public RtcmSDKActivateCallback owner;

    @Override
    public void run() {
        AppMethodBeat.i(92450);
        RtcmSDKActivateCallback.getCallback(owner).onActivate(status, list);
        AppMethodBeat.o(92450);
    }
}
