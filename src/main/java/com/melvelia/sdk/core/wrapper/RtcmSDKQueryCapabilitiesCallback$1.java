/*
 * Runnable that hands its stored code and CapabilitiesInfo to the wrapped listener's
 * onCapabilities.
 */
package com.melvelia.sdk.core.wrapper;

import com.melvelia.sdk.model.CapabilitiesInfo;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class RtcmSDKQueryCapabilitiesCallback$1 implements Runnable {
  public RtcmSDKQueryCapabilitiesCallback wrapper;
  public int code;
  public CapabilitiesInfo info;

  @Override
  public void run() {
    AppMethodBeat.i(91399);
    // Fields must be set before run; a null wrapper or listener throws here.
    RtcmSDKQueryCapabilitiesCallback.getCallback(wrapper).onCapabilities(code, info);
    AppMethodBeat.o(91399);
  }
}
