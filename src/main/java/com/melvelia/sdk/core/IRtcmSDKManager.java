/*
 * The RTCM SDK manager's public calls: authenticate, start a capability, send a GGA sentence,
 * clean up. Each returns a status code.
 */
package com.melvelia.sdk.core;

public interface IRtcmSDKManager {

    int authenticate();

    int startCapability(int capId);

    int sendGga(String gga);

    int cleanup();
}
