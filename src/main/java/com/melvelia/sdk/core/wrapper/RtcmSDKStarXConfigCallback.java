/*
 * Pairs an Android Handler with an IRtcmSDKStarXConfigCallback listener, both fixed by the
 * constructor; the companion Runnable reaches the listener through getCallback.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKStarXConfigCallback;

public class RtcmSDKStarXConfigCallback {
  public final Handler handler;
  public final IRtcmSDKStarXConfigCallback callback;

  /**
   * Throws NullPointerException if wrapper is null.
   */
  static public IRtcmSDKStarXConfigCallback getCallback(RtcmSDKStarXConfigCallback wrapper) {
    return wrapper.callback;
  }

  public RtcmSDKStarXConfigCallback(Handler handler, IRtcmSDKStarXConfigCallback callback) {
    this.handler = handler;
    this.callback = callback;
  }
}
