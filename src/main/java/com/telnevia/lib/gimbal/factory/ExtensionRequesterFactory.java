/*
 * Builds one ExtensionRequester per setting group for a GimbalDevice. The first type argument is
 * what get delivers and the second is what set accepts.
 */
package com.telnevia.lib.gimbal.factory;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.telnevia.lib.gimbal.data.CustomMotorStrength;
import com.telnevia.lib.gimbal.data.FollowSetting;
import com.telnevia.lib.gimbal.data.JoystickSetting;
import com.telnevia.lib.gimbal.data.MotorStrength;
import com.telnevia.lib.gimbal.data.ShootingScene;
import com.telnevia.lib.gimbal.entity.Firmware;
import com.telnevia.lib.gimbal.entity.FirmwareVersion;
import com.telnevia.lib.gimbal.extensions.request.ExtensionRequester;
import com.telnevia.lib.gimbal.transport.GimbalDevice;

import java.util.List;
import java.util.Map;

/**
 * 扩展请求器工厂
 */
public interface ExtensionRequesterFactory {
    /**
     * Reads all custom motor strengths at once as an int-keyed SparseArray, but each set writes a
     * single CustomMotorStrength.
     */
    @NonNull
    ExtensionRequester<SparseArray<CustomMotorStrength>, CustomMotorStrength> getCustomMotorStrengthRequester(@NonNull GimbalDevice device);

    /**
     * The firmware version is read per Firmware.Type, and set takes a plain Integer.
     */
    @NonNull
    ExtensionRequester<FirmwareVersion, Integer> getFirmwareVersionRequester(@NonNull GimbalDevice device, @NonNull Firmware.Type type);

    @NonNull
    ExtensionRequester<FollowSetting, FollowSetting> getFollowSettingRequester(@NonNull GimbalDevice device);

    @NonNull
    ExtensionRequester<JoystickSetting, JoystickSetting> getJoystickSettingRequester(@NonNull GimbalDevice device);

    @NonNull
    ExtensionRequester<MotorStrength, MotorStrength> getMotorStrengthRequester(@NonNull GimbalDevice device);

    /**
     * Map requester for named cache entries; cacheNames chooses which entries it reads and writes,
     * and both directions use name-to-value maps.
     */
    @NonNull
    ExtensionRequester<Map<String, Object>, Map<String, Object>> getParamsRequester(@NonNull GimbalDevice device, @NonNull List<String> cacheNames);

    @NonNull
    ExtensionRequester<ShootingScene, ShootingScene> getShootingSceneRequester(@NonNull GimbalDevice device);
}
