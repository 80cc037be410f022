/*
 * Builds the full firmware list when device info arrives. It fills in the rom and power-mcu
 * entries from the connected device whenever the reported `version` list lacks them, then appends
 * `version` and posts the list through `FirmwareListUpdateAction`.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.RsDeviceSoftware
import com.lansaren.android.device.ShootDeviceInfo
import com.lansaren.android.log.RsLog
import com.lansaren.android.postWrapped

internal class FirmwareVersionCallback(
    private val version: List<RsDeviceSoftware>?,
    private val model: GaloisDeviceModel,
    private val totalList: MutableList<RsDeviceSoftware>
) : (ShootDeviceInfo?) -> Unit {
    override fun invoke(shootDeviceInfo: ShootDeviceInfo?) {

        // 版本列表中没有rom固件信息时 从连接设备的信息中获取
        if (version?.firstOrNull { it.Name == "lansaren_linux_baserom" } == null) {
            val romFirmware = model.accessBaseRom(shootDeviceInfo)
            if (romFirmware != null) {
                RsLog.loge("galoisFirmware拿到连接设备的rom信息$romFirmware\n")
                // The order of additions is rom, then mcu, then `version`. For example, if
                // `version` holds only the baserom entry, the mcu entry is looked up and the
                // result is [mcu, baserom].
                totalList.add(romFirmware)
            }
        }

        // 版本列表中没有mcu固件信息时 从连接设备的信息中获取
        if (version?.firstOrNull { it.Name == "lansaren_powermcu_firmware" } == null) {
            val mcuFirmware = model.accessPowerMcuFirmware(shootDeviceInfo)
            if (mcuFirmware != null) {
                RsLog.loge("galoisFirmware拿到连接设备的mcn信息$mcuFirmware\n")
                totalList.add(mcuFirmware)
            }
        }

        // 合并版本列表
        if (version != null) {
            // Each call appends to `totalList` without clearing it, so calling this twice on the
            // same list repeats its entries.
            totalList.addAll(version)
        }

        postWrapped(FirmwareListUpdateAction(model, totalList))
    }

}
