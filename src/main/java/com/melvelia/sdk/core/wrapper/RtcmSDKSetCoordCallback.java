/*
 * Pairs an Android Handler with an IRtcmSDKSetCoordCallback listener, both fixed by the
 * constructor; the companion Runnable reads the listener through getCallback.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKSetCoordCallback;

public class RtcmSDKSetCoordCallback {
  public final Handler handler;
  public final IRtcmSDKSetCoordCallback callback;

  /**
   * Throws NullPointerException if wrapper is null.
   */
  static public IRtcmSDKSetCoordCallback getCallback(RtcmSDKSetCoordCallback wrapper) {
    return wrapper.callback;
  }

  public RtcmSDKSetCoordCallback(Handler handler, IRtcmSDKSetCoordCallback callback) {
    this.handler = handler;
    this.callback = callback;
  }
}
