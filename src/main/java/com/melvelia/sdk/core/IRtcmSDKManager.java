/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.melvelia.sdk.core;

public interface IRtcmSDKManager {
}
