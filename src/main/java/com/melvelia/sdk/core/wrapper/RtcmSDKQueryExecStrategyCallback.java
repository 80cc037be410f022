/*
 * Pairs an Android Handler with an IRtcmSDKQueryExecStrategyCallback listener, both fixed once by
 * the constructor; the companion Runnable reaches the listener through getCallback.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKQueryExecStrategyCallback;

public class RtcmSDKQueryExecStrategyCallback {
  public final Handler handler;
  public final IRtcmSDKQueryExecStrategyCallback callback;

  /**
   * Throws NullPointerException if wrapper is null.
   */
  static public IRtcmSDKQueryExecStrategyCallback getCallback(RtcmSDKQueryExecStrategyCallback wrapper) {
    return wrapper.callback;
  }

  public RtcmSDKQueryExecStrategyCallback(Handler handler, IRtcmSDKQueryExecStrategyCallback callback) {
    this.handler = handler;
    this.callback = callback;
  }
}
