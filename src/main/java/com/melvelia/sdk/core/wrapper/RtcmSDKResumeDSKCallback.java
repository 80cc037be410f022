/*
 * Pairs an Android Handler with an IRtcmSDKResumeDSKCallback listener, both fixed by the
 * constructor; the companion Runnable reads the listener through getCallback.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKResumeDSKCallback;

public class RtcmSDKResumeDSKCallback {
  public final Handler handler;
  public final IRtcmSDKResumeDSKCallback callback;

  /**
   * Throws NullPointerException if wrapper is null.
   */
  static public IRtcmSDKResumeDSKCallback getCallback(RtcmSDKResumeDSKCallback wrapper) {
    return wrapper.callback;
  }

  public RtcmSDKResumeDSKCallback(Handler handler, IRtcmSDKResumeDSKCallback callback) {
    this.handler = handler;
    this.callback = callback;
  }
}
