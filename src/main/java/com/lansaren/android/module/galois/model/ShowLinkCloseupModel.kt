/*
 * Pairs an optional CloseupModel with a visibility flag and an origin flag.
 */
package com.lansaren.android.module.galois.model

import com.lansaren.android.model.CloseupModel

data class ShowLinkCloseupModel(
	val show: Boolean, // 是否显示，true显示，false隐藏
	val isFromShoot: Boolean, // 是否是从采集流程中过来的
	val closeupModel: CloseupModel?
)
