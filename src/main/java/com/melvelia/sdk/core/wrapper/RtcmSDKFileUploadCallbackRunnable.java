/*
 * Runnable that forwards config, uploaded and total, in that order, to onFileUpload. Progress such
 * as 3 of 10 arrives as two separate ints, uploaded=3 and total=10.
 */
package com.melvelia.sdk.core.wrapper;

import com.melvelia.sdk.core.FileConfig;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class RtcmSDKFileUploadCallbackRunnable implements Runnable {
    public FileConfig config;
    public int uploaded;
    public int total;
    public RtcmSDKFileUploadCallback owner;

    @Override
    public void run() {
        AppMethodBeat.i(89223);
        RtcmSDKFileUploadCallback.getCallback(owner).onFileUpload(config, uploaded, total);
        AppMethodBeat.o(89223);
    }
}
