/*
 * Pairs an Android Handler with an IRtcmSDKSetNssrCoordEpochConfigCallback listener, both fixed
 * once by the constructor; the companion Runnable reaches the listener through getCallback.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKSetNssrCoordEpochConfigCallback;

public class RtcmSDKSetNssrEpochConfigCallback {
  public final Handler handler;
  public final IRtcmSDKSetNssrCoordEpochConfigCallback callback;

  /**
   * Throws NullPointerException if wrapper is null.
   */
  static public IRtcmSDKSetNssrCoordEpochConfigCallback getCallback(RtcmSDKSetNssrEpochConfigCallback wrapper) {
    return wrapper.callback;
  }

  public RtcmSDKSetNssrEpochConfigCallback(Handler handler, IRtcmSDKSetNssrCoordEpochConfigCallback callback) {
    this.handler = handler;
    this.callback = callback;
  }
}
