/*
 * Runnable that hands only its stored code to the wrapped listener's onNosrCoordEpochSet.
 */
package com.melvelia.sdk.core.wrapper;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class RtcmSDKSetNosrEpochConfigCallbackRunnable implements Runnable {
  public RtcmSDKSetNosrEpochConfigCallback wrapper;
  public int code;

  @Override
  public void run() {
    AppMethodBeat.i(90376);
    // Wrapper must be set before run; a null wrapper or listener throws here.
    RtcmSDKSetNosrEpochConfigCallback.getCallback(wrapper).onNosrCoordEpochSet(code);
    AppMethodBeat.o(90376);
  }
}
