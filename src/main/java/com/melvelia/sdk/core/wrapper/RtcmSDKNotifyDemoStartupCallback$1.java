/*
 * Runnable that hands its stored code and NotifyDemoStartupResult to the wrapped listener's
 * onDemoStartup.
 */
package com.melvelia.sdk.core.wrapper;

import com.melvelia.sdk.core.NotifyDemoStartupResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class RtcmSDKNotifyDemoStartupCallback$1 implements Runnable {
  public RtcmSDKNotifyDemoStartupCallback wrapper;
  public int code;
  public NotifyDemoStartupResult result;

  @Override
  public void run() {
    AppMethodBeat.i(88319);
    // All three fields must be set before run; a null wrapper or listener throws here.
    RtcmSDKNotifyDemoStartupCallback.getCallback(wrapper).onDemoStartup(code, result);
    AppMethodBeat.o(88319);
  }
}
