/*
 * Declares an empty class with no fields or methods, so it holds no handler or callback.
 */
package com.melvelia.sdk.core.wrapper;

public class RtcmSDKDevStateCallback {
}
