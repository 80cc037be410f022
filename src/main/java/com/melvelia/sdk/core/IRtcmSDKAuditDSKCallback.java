/*
 * Callback receiving the result code of a DSK audit.
 */
package com.melvelia.sdk.core;

public interface IRtcmSDKAuditDSKCallback {

    void onResult(int result);
}
