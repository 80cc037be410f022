/*
 * Pairs an Android Handler with an IRtcmSDKSetNosrCoordEpochConfigCallback listener, both fixed
 * once by the constructor; the companion Runnable reaches the listener through getCallback.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKSetNosrCoordEpochConfigCallback;

public class RtcmSDKSetNosrEpochConfigCallback {
  public final Handler handler;
  public final IRtcmSDKSetNosrCoordEpochConfigCallback callback;

  /**
   * Throws NullPointerException if wrapper is null.
   */
  static public IRtcmSDKSetNosrCoordEpochConfigCallback getCallback(RtcmSDKSetNosrEpochConfigCallback wrapper) {
    return wrapper.callback;
  }

  public RtcmSDKSetNosrEpochConfigCallback(Handler handler, IRtcmSDKSetNosrCoordEpochConfigCallback callback) {
    this.handler = handler;
    this.callback = callback;
  }
}
