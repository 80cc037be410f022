/*
 * Runnable that hands only its stored code to the wrapped listener's onResumeDSK.
 */
package com.melvelia.sdk.core.wrapper;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class RtcmSDKResumeDSKCallback$1 implements Runnable {
  public RtcmSDKResumeDSKCallback wrapper;
  public int code;

  @Override
  public void run() {
    AppMethodBeat.i(92839);
    // A null wrapper or listener throws here.
    RtcmSDKResumeDSKCallback.getCallback(wrapper).onResumeDSK(code);
    AppMethodBeat.o(92839);
  }
}
