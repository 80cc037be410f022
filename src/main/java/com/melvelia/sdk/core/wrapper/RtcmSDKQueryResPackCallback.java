/*
 * Pairs an Android Handler with an IRtcmSDKQueryResPackCallback listener, both fixed by the
 * constructor; the companion Runnable reaches the listener through getCallback.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKQueryResPackCallback;

public class RtcmSDKQueryResPackCallback {
  public final Handler handler;
  public final IRtcmSDKQueryResPackCallback callback;

  /**
   * Throws NullPointerException if wrapper is null.
   */
  static public IRtcmSDKQueryResPackCallback getCallback(RtcmSDKQueryResPackCallback wrapper) {
    return wrapper.callback;
  }

  public RtcmSDKQueryResPackCallback(Handler handler, IRtcmSDKQueryResPackCallback callback) {
    this.handler = handler;
    this.callback = callback;
  }
}
