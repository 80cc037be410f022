/*
 * Pairs an Android Handler with an IRtcmSDKResolveTaskResultCallback listener, both fixed once by
 * the constructor; the companion Runnable reaches the listener through getCallback.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKResolveTaskResultCallback;

public class RtcmSDKResolveTaskResultCallback {
  public final Handler handler;
  public final IRtcmSDKResolveTaskResultCallback callback;

  /**
   * Throws NullPointerException if wrapper is null.
   */
  static public IRtcmSDKResolveTaskResultCallback getCallback(RtcmSDKResolveTaskResultCallback wrapper) {
    return wrapper.callback;
  }

  public RtcmSDKResolveTaskResultCallback(Handler handler, IRtcmSDKResolveTaskResultCallback callback) {
    this.handler = handler;
    this.callback = callback;
  }
}
