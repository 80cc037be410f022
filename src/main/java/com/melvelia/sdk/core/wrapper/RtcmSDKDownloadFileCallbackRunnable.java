/*
 * Runnable that hands status and a DownloadFileResp to onDownloadFile on the owner's callback.
 * resp is passed exactly as held, including null if it was never set.
 */
package com.melvelia.sdk.core.wrapper;

import com.melvelia.sdk.model.DownloadFileResp;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class RtcmSDKDownloadFileCallbackRunnable implements Runnable {
    public int status;
    public DownloadFileResp resp;
    public RtcmSDKDownloadFileCallback owner;

    @Override
    public void run() {
        AppMethodBeat.i(94266);
        RtcmSDKDownloadFileCallback.getCallback(owner).onDownloadFile(status, resp);
        AppMethodBeat.o(94266);
    }
}
