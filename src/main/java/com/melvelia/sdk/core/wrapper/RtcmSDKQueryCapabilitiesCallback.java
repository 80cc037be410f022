/*
 * Pairs an Android Handler with an IRtcmSDKQueryCapabilitiesCallback listener, both fixed once by
 * the constructor; the companion Runnable reaches the listener through getCallback.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKQueryCapabilitiesCallback;

public class RtcmSDKQueryCapabilitiesCallback {
  public final Handler handler;
  public final IRtcmSDKQueryCapabilitiesCallback callback;

  /**
   * Throws NullPointerException if wrapper is null.
   */
  static public IRtcmSDKQueryCapabilitiesCallback getCallback(RtcmSDKQueryCapabilitiesCallback wrapper) {
    return wrapper.callback;
  }

  public RtcmSDKQueryCapabilitiesCallback(Handler handler, IRtcmSDKQueryCapabilitiesCallback callback) {
    this.handler = handler;
    this.callback = callback;
  }
}
