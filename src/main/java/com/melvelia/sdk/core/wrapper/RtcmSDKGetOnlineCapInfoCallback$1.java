/*
 * Runnable that forwards status and a raw List to onOnlineCapInfo. The list reference is passed as
 * held, so a null list reaches the callback as null.
 */
package com.melvelia.sdk.core.wrapper;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.List;

public class RtcmSDKGetOnlineCapInfoCallback$1 implements Runnable {
    public int status;
    public List list;
    public RtcmSDKGetOnlineCapInfoCallback owner;

    @Override
    public void run() {
        AppMethodBeat.i(89235);
        RtcmSDKGetOnlineCapInfoCallback.getCallback(owner).onOnlineCapInfo(status, list);
        AppMethodBeat.o(89235);
    }
}
