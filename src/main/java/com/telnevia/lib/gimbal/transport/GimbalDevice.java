/*
 * Read-only view of a gimbal device used by connections and requesters. Callers must handle a null
 * firmware version for a type, and may pass null when asking whether a property is supported.
 */
package com.telnevia.lib.gimbal.transport;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telnevia.lib.gimbal.entity.Firmware;
import com.telnevia.lib.gimbal.entity.FirmwareVersion;
import com.telnevia.lib.gimbal.property.Properties;
import com.telnevia.lib.gimbal.property.Property;

public interface GimbalDevice {
    @NonNull
    String getId();

    @NonNull
    Properties getProperties();

    int getGimbalConnectionState();

    /**
     * 判断某种属性是否支持
     */
    boolean isPropertySupported(@Nullable Property property);

    @Nullable
    FirmwareVersion getFirmwareVersion(@NonNull Firmware.Type type);
}
