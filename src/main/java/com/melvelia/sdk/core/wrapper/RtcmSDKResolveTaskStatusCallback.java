/*
 * Pairs an Android Handler with an IRtcmSDKResolveTaskStatusCallback listener, both fixed once by
 * the constructor; the companion Runnable reaches the listener through getCallback.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKResolveTaskStatusCallback;

public class RtcmSDKResolveTaskStatusCallback {
  public final Handler handler;
  public final IRtcmSDKResolveTaskStatusCallback callback;

  /**
   * Throws NullPointerException if wrapper is null.
   */
  static public IRtcmSDKResolveTaskStatusCallback getCallback(RtcmSDKResolveTaskStatusCallback wrapper) {
    return wrapper.callback;
  }

  public RtcmSDKResolveTaskStatusCallback(Handler handler, IRtcmSDKResolveTaskStatusCallback callback) {
    this.handler = handler;
    this.callback = callback;
  }
}
