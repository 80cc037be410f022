/*
 * Runnable that hands its stored code, taskId and ResolveTaskSubInfo to the wrapped listener's
 * onTaskSubmitted.
 */
package com.melvelia.sdk.core.wrapper;

import com.melvelia.sdk.model.ResolveTaskSubInfo;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class RtcmSDKResolveTaskSubCallbackRunnable implements Runnable {
  public RtcmSDKResolveTaskSubCallback wrapper;
  public int code;
  public String taskId;
  public ResolveTaskSubInfo info;

  @Override
  public void run() {
    AppMethodBeat.i(92248);
    // Arguments go in code, taskId, info order; a null wrapper or listener throws here.
    RtcmSDKResolveTaskSubCallback.getCallback(wrapper).onTaskSubmitted(code, taskId, info);
    AppMethodBeat.o(92248);
  }
}
