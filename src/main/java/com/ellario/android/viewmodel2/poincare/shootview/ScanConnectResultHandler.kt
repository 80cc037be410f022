/*
 * Handles each device scan result. It logs the result, connects at once when a device is found,
 * and on a scan timeout posts a passive-connect dialog event, but only when showNew is true. Any
 * other result is ignored.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.utils.JsonUtil
import com.lansaren.module.device.ResultReferDeviceFound
import com.lansaren.module.device.ResultReferDeviceScanTimeout
import com.lansaren.module.device.RsDeviceScanResult
import com.lansaren.module_device_manage.DeviceVModel

class ScanConnectResultHandler(
    private val showNew:Boolean,
    private val shootViewModel:ShootViewModel,
)  : (RsDeviceScanResult) -> Unit {
	override fun invoke(it:RsDeviceScanResult) {
		RsLog.logConnection("helper scanResult = $it ${JsonUtil.toJson(it)}")
		when (it) {
			is ResultReferDeviceFound->{
				DeviceVModel.connectDeviceInfo(it.deviceInfo)
			}
			is ResultReferDeviceScanTimeout->{
				if (showNew) {
					// Only the first Poincare device info is used; if the list is empty, no event
					// is posted.
					shootViewModel.deviceHelper.getDeviceInfos(DeviceType.POINCARE).firstOrNull()?.let { deviceInfo->
						shootViewModel.postEvent(ShootViewEvent.ShowPassiveConnectDialog(deviceInfo))
					}
				}
			}
			else -> {}
		}
	}
}
