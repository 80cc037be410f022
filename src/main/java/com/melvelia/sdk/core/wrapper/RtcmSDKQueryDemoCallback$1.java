/*
 * Runnable that hands its stored code and QueryDemoInfo to the wrapped listener's onDemoQueried.
 */
package com.melvelia.sdk.core.wrapper;

import com.melvelia.sdk.core.QueryDemoInfo;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class RtcmSDKQueryDemoCallback$1 implements Runnable {
  public RtcmSDKQueryDemoCallback wrapper;
  public int code;
  public QueryDemoInfo info;

  @Override
  public void run() {
    AppMethodBeat.i(91337);
    // Fields must be set before run; a null wrapper or listener throws here.
    RtcmSDKQueryDemoCallback.getCallback(wrapper).onDemoQueried(code, info);
    AppMethodBeat.o(91337);
  }
}
