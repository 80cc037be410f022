/*
 * Runnable that hands its stored code and StarXConfig to the wrapped listener's onStarXConfig.
 */
package com.melvelia.sdk.core.wrapper;

import com.melvelia.sdk.core.StarXConfig;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class RtcmSDKStarXConfigCallbackRunnable implements Runnable {
  public RtcmSDKStarXConfigCallback wrapper;
  public int code;
  public StarXConfig config;

  @Override
  public void run() {
    AppMethodBeat.i(90060);
    // Fields must be set before run; a null wrapper or listener throws here.
    RtcmSDKStarXConfigCallback.getCallback(wrapper).onStarXConfig(code, config);
    AppMethodBeat.o(90060);
  }
}
