/*
 * Runnable that hands only its stored code to the wrapped listener's onResult.
 */
package com.melvelia.sdk.core.wrapper;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class RtcmSDKSetCoordCallbackRunnable implements Runnable {
  public RtcmSDKSetCoordCallback wrapper;
  public int code;

  @Override
  public void run() {
    AppMethodBeat.i(88812);
    // A null wrapper or listener throws here.
    RtcmSDKSetCoordCallback.getCallback(wrapper).onResult(code);
    AppMethodBeat.o(88812);
  }
}
