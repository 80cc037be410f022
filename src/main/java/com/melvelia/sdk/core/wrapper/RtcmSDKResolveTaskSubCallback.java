/*
 * Pairs an Android Handler with an IRtcmSDKResolveTaskSubCallback listener, both fixed once by the
 * constructor; the companion Runnable reaches the listener through getCallback.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKResolveTaskSubCallback;

public class RtcmSDKResolveTaskSubCallback {
  public final Handler handler;
  public final IRtcmSDKResolveTaskSubCallback callback;

  /**
   * Throws NullPointerException if wrapper is null.
   */
  static public IRtcmSDKResolveTaskSubCallback getCallback(RtcmSDKResolveTaskSubCallback wrapper) {
    return wrapper.callback;
  }

  public RtcmSDKResolveTaskSubCallback(Handler handler, IRtcmSDKResolveTaskSubCallback callback) {
    this.handler = handler;
    this.callback = callback;
  }
}
