/*
 * Receives camera parameters after a capture and stores them on the shoot view model. It then
 * picks the collect interval from the shot configuration's interval bases, using the parameters'
 * deadline.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.module.pan.camera.PanCameraParams

class PanShootFragTakePicCallback(private val shootFrag: PanShootFrag) : (PanCameraParams) -> Unit {
	override fun invoke(params: PanCameraParams) {
		shootFrag.panShootVModel.cameraParams = params
		// Nothing further happens when deadline or shotConfig is null. The deadline is divided by
		// 1_000_000_000 before comparison. For example, 5_000_000_000 gives 5.0, which falls in a
		// base with intervalTime 3 and maxIntervalTime 10; if that base has minIntervalTime 2,
		// intervalMs becomes 2000. When several bases match, the last match decides.
		params.deadline?.toDouble()?.let { deadLine ->
			shootFrag.panShootVModel.shotConfig?.intervalTimeBases?.forEach { data ->
				// Switch the collect interval when the deadline falls into this base's [start, end) range
				if (deadLine / 1000_000_000 >= data.intervalTime && deadLine / 1000_000_000 < data.maxIntervalTime && shootFrag.panShootVModel.intervalMs != (data.minIntervalTime * 1000).toLong()) {
					shootFrag.panShootVModel.intervalMs = (data.minIntervalTime * 1000).toLong()
				}
			}
		}
	}
}
