/*
 * Runnable that hands its stored code and ResolveTaskStatusInfo to the wrapped listener's
 * onTaskStatus.
 */
package com.melvelia.sdk.core.wrapper;

import com.melvelia.sdk.model.ResolveTaskStatusInfo;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class RtcmSDKResolveTaskStatusCallbackRunnable implements Runnable {
  public RtcmSDKResolveTaskStatusCallback wrapper;
  public int code;
  public ResolveTaskStatusInfo status;

  @Override
  public void run() {
    AppMethodBeat.i(91517);
    // All three fields must be set before run; a null wrapper or listener throws here.
    RtcmSDKResolveTaskStatusCallback.getCallback(wrapper).onTaskStatus(code, status);
    AppMethodBeat.o(91517);
  }
}
