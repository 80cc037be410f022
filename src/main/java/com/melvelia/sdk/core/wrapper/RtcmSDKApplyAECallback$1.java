/*
 * Runnable that delivers its single result int to onApplyAccuracyEnhancement. If result is never
 * set, the callback receives 0.
 */
package com.melvelia.sdk.core.wrapper;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class RtcmSDKApplyAECallback$1 implements Runnable {
    public int result;
    public RtcmSDKApplyAECallback owner;

    @Override
    public void run() {
        AppMethodBeat.i(89658);
        RtcmSDKApplyAECallback.getCallback(owner).onApplyAccuracyEnhancement(result);
        AppMethodBeat.o(89658);
    }
}
