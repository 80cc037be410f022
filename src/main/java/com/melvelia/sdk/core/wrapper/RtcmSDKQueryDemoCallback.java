/*
 * Pairs an Android Handler with an IRtcmSDKQueryDemoCallback listener, both fixed by the
 * constructor; the companion Runnable reads the listener through getCallback.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKQueryDemoCallback;

public class RtcmSDKQueryDemoCallback {
  public final Handler handler;
  public final IRtcmSDKQueryDemoCallback callback;

  /**
   * Throws NullPointerException if wrapper is null.
   */
  static public IRtcmSDKQueryDemoCallback getCallback(RtcmSDKQueryDemoCallback wrapper) {
    return wrapper.callback;
  }

  public RtcmSDKQueryDemoCallback(Handler handler, IRtcmSDKQueryDemoCallback callback) {
    this.handler = handler;
    this.callback = callback;
  }
}
