/*
 * Pairs an Android Handler with an IRtcmSDKNotifyDemoStartupCallback listener, both fixed once by
 * the constructor; the companion Runnable reaches the listener through getCallback.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKNotifyDemoStartupCallback;

public class RtcmSDKNotifyDemoStartupCallback {
  public final Handler handler;
  public final IRtcmSDKNotifyDemoStartupCallback callback;

  /**
   * Throws NullPointerException if wrapper is null.
   */
  static public IRtcmSDKNotifyDemoStartupCallback getCallback(RtcmSDKNotifyDemoStartupCallback wrapper) {
    return wrapper.callback;
  }

  public RtcmSDKNotifyDemoStartupCallback(Handler handler, IRtcmSDKNotifyDemoStartupCallback callback) {
    this.handler = handler;
    this.callback = callback;
  }
}
