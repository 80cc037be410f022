/*
 * Speed-option handler that maps index 0, 1 or 2 to minCount, maxCount or limit from the setting
 * values. That number is stored as the walking value in the shoot setting model and as the current
 * project's last_walking_s. Then it shows a toast and sends the chosen density's config to the
 * device as a JSON object.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.device.GaloisShotSettingValues
import com.lansaren.android.model.PointCloudDensity
import com.lansaren.android.module.galois.R
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.utils.toJson
import org.json.JSONObject

internal class ShootFragPortSpeedConfig(
    private val port: ShootFragPort,
    private val settingValues: GaloisShotSettingValues
) : (Int, PointCloudDensity) -> Unit{
    override fun invoke(index: Int, pointCloudDensity: PointCloudDensity) {
        // Any other index skips both walking updates but still shows the toast and sends the
        // config.
        when(index) {
            0 -> {
                port.galoisShootSettingModel.setWalking(settingValues.minCount)
                // A null project value leaves only the setting model updated.
                val projectModel = port.projectDataModel.getProjectLive().value
                projectModel?.last_walking_s = settingValues.minCount
            }
            1 -> {
                port.galoisShootSettingModel.setWalking(settingValues.maxCount)
                val projectModel = port.projectDataModel.getProjectLive().value
                projectModel?.last_walking_s = settingValues.maxCount
            }
            2 -> {
                port.galoisShootSettingModel.setWalking(settingValues.limit)
                val projectModel = port.projectDataModel.getProjectLive().value
                projectModel?.last_walking_s = settingValues.limit
            }
        }
        ToastUtil.showShortMessage(port.getString(R.string.rs_text_device_shoot_config_toast))
        // toJson turns the config into a string that is parsed back into a JSONObject, and the
        // constructor throws if that string is not a JSON object.
        port.galoisDeviceModel.changeShootConfig(JSONObject(pointCloudDensity.config.toJson()))
    }
}
