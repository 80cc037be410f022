/*
 * Maps each kind of gimbal extension request to its requester class, building a new requester per
 * call from the target device and any extra argument passed straight through. The two type
 * parameters of ExtensionRequester differ per method. Follow, joystick, motor strength and
 * shooting scene requesters read and write the same type. Custom motor strength reads a
 * SparseArray of entries and writes one entry. Firmware version reads a nullable FirmwareVersion
 * against an Int, and params reads a map and takes a nullable map.
 */
package com.telnevia.lib.gimbal.factory.provider

import android.util.SparseArray
import com.telnevia.lib.gimbal.data.CustomMotorStrength
import com.telnevia.lib.gimbal.data.FollowSetting
import com.telnevia.lib.gimbal.data.JoystickSetting
import com.telnevia.lib.gimbal.data.MotorStrength
import com.telnevia.lib.gimbal.data.ShootingScene
import com.telnevia.lib.gimbal.entity.Firmware
import com.telnevia.lib.gimbal.entity.FirmwareVersion
import com.telnevia.lib.gimbal.extensions.request.ExtensionRequester
import com.telnevia.lib.gimbal.extensions.request.impl.CustomMotorStrengthRequester
import com.telnevia.lib.gimbal.extensions.request.impl.FirmwareVersionRequester
import com.telnevia.lib.gimbal.extensions.request.impl.FollowSettingRequester
import com.telnevia.lib.gimbal.extensions.request.impl.JoystickSettingRequester
import com.telnevia.lib.gimbal.extensions.request.impl.MotorStrengthRequester
import com.telnevia.lib.gimbal.extensions.request.impl.ParamsRequester
import com.telnevia.lib.gimbal.extensions.request.impl.ShootingSceneRequester
import com.telnevia.lib.gimbal.factory.ExtensionRequesterFactory
import com.telnevia.lib.gimbal.transport.GimbalDevice

class DefaultExtensionRequesterFactory : ExtensionRequesterFactory {

    override fun getCustomMotorStrengthRequester(device: GimbalDevice): ExtensionRequester<SparseArray<CustomMotorStrength>, CustomMotorStrength> {
        return CustomMotorStrengthRequester(device)
    }

    /**
     * The firmware type is fixed at construction, so each Firmware.Type needs its own requester.
     */
    override fun getFirmwareVersionRequester(device: GimbalDevice, type: Firmware.Type): ExtensionRequester<FirmwareVersion?, Int> {
        return FirmwareVersionRequester(device, type)
    }

    override fun getFollowSettingRequester(device: GimbalDevice): ExtensionRequester<FollowSetting, FollowSetting> {
        return FollowSettingRequester(device)
    }

    override fun getJoystickSettingRequester(device: GimbalDevice): ExtensionRequester<JoystickSetting, JoystickSetting> {
        return JoystickSettingRequester(device)
    }

    override fun getMotorStrengthRequester(device: GimbalDevice): ExtensionRequester<MotorStrength, MotorStrength> {
        return MotorStrengthRequester(device)
    }

    /**
     * cacheNames is handed to ParamsRequester as given, with no check here.
     */
    override fun getParamsRequester(device: GimbalDevice, cacheNames: List<String>): ExtensionRequester<Map<String, Any?>, Map<String, Any?>?> {
        return ParamsRequester(device, cacheNames)
    }

    override fun getShootingSceneRequester(device: GimbalDevice): ExtensionRequester<ShootingScene, ShootingScene> {
        return ShootingSceneRequester(device)
    }

}
