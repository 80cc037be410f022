/*
 * Blocks on the device model's cmos-info future, then posts a step that writes the width and
 * height into the project model and saves the project. Any exception is only logged.
 */
package com.lansaren.android.module.galois

import com.lansaren.android.log.RsLog
import com.lansaren.android.postWrapped

internal class CmosInfoUpdateTask(private val activity: GaloisShootActivity) : (() -> Unit) {
	override operator fun invoke() {
		try {
			val future = activity.galoisDeviceModel.getScanCmosInfoSync()
			val cmosInfo = future.get()
			postWrapped {
				// A null result leaves the project and its saved file untouched.
				cmosInfo?.let {
					val modelData = activity.projectDataModel.projectModel
					modelData.cmosWidth = cmosInfo.cmosWith
					modelData.cmosHeight = cmosInfo.cmosHeight
					activity.projectDataModel.saveProject("更新 cmos 信息 ${cmosInfo.cmosWith} ${cmosInfo.cmosHeight}")
				}
			}
		} catch (e: Exception) {
			RsLog.logDefault("项目 cmos 信息获取失败 ${e.message}")
		}
	}
}
