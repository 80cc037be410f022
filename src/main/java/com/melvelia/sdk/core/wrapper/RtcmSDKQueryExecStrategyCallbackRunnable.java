/*
 * Runnable that hands its stored code and raw strategies list to the wrapped listener's
 * onExecStrategy.
 */
package com.melvelia.sdk.core.wrapper;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.List;

public class RtcmSDKQueryExecStrategyCallbackRunnable implements Runnable {
  public RtcmSDKQueryExecStrategyCallback wrapper;
  public int code;
  public List strategies;

  @Override
  public void run() {
    AppMethodBeat.i(92233);
    // The list is passed as the same reference, not copied; a null wrapper throws.
    RtcmSDKQueryExecStrategyCallback.getCallback(wrapper).onExecStrategy(code, strategies);
    AppMethodBeat.o(92233);
  }
}
