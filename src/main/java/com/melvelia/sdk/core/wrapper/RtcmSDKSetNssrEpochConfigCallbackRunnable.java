/*
 * Runnable that hands only its stored code to the wrapped listener's onNssrCoordEpochSet.
 */
package com.melvelia.sdk.core.wrapper;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class RtcmSDKSetNssrEpochConfigCallbackRunnable implements Runnable {
  public RtcmSDKSetNssrEpochConfigCallback wrapper;
  public int code;

  @Override
  public void run() {
    AppMethodBeat.i(88347);
    // Wrapper must be set before run; a null wrapper or listener throws here.
    RtcmSDKSetNssrEpochConfigCallback.getCallback(wrapper).onNssrCoordEpochSet(code);
    AppMethodBeat.o(88347);
  }
}
