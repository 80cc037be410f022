/*
 * Callback delivering a geofence error code together with its GeoFenceInfo.
 */
package com.melvelia.sdk.core;

import com.melvelia.sdk.model.GeoFenceInfo;

/**
 * 电子围栏回调
 */
public interface IRtcmSDKGeoFenceCallback {
    void onGeoFence(int errorCode, GeoFenceInfo geoFenceInfo);
}
