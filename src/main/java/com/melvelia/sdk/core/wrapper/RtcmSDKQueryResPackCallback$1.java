/*
 * Runnable that hands its stored code and ResPackInfo to the wrapped listener's onResPack.
 */
package com.melvelia.sdk.core.wrapper;

import com.melvelia.sdk.core.ResPackInfo;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class RtcmSDKQueryResPackCallback$1 implements Runnable {
  public RtcmSDKQueryResPackCallback wrapper;
  public int code;
  public ResPackInfo info;

  @Override
  public void run() {
    AppMethodBeat.i(90234);
    // Fields must be set before run; a null wrapper or listener throws here.
    RtcmSDKQueryResPackCallback.getCallback(wrapper).onResPack(code, info);
    AppMethodBeat.o(90234);
  }
}
