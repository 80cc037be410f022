/*
 * Runnable that hands its stored code and ResolveTaskResultInfo to the wrapped listener's
 * onTaskResult.
 */
package com.melvelia.sdk.core.wrapper;

import com.melvelia.sdk.model.ResolveTaskResultInfo;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class RtcmSDKResolveTaskResultCallbackRunnable implements Runnable {
  public RtcmSDKResolveTaskResultCallback wrapper;
  public int code;
  public ResolveTaskResultInfo result;

  @Override
  public void run() {
    AppMethodBeat.i(91410);
    // All three fields must be set before run; a null wrapper or listener throws here.
    RtcmSDKResolveTaskResultCallback.getCallback(wrapper).onTaskResult(code, result);
    AppMethodBeat.o(91410);
  }
}
