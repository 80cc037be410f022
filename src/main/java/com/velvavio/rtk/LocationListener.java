/*
 * Callbacks a client implements to receive connection status, location updates, satellite lists
 * and received text.
 */
package com.velvavio.rtk;

import androidx.annotation.NonNull;

import java.util.List;

public interface LocationListener {

    void onBluetoothConnStatusChange(int status);

    void onLocationChanged();

    void onReceiveSatellite(List<SatelliteInfo> satInfos);
    
    void onRead(@NonNull String data);

}
