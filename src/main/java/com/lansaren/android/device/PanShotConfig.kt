/*
 * Mutable options for one panorama shot: collection params and interval timings, both null until
 * set, a scan id, and flags with recording and auto submit off and quality check and auto stop on.
 */
package com.lansaren.android.device

import com.lansaren.android.model.PanCollectParams

/**
 * @param forceRecord 是否对拍摄过程的交互进行记录
 * @param enableQualityCheck 是否开启全景质检
 * */
class PanShotConfig {
    var params: PanCollectParams? = null
    var intervalTimeBases: List<PanCollectIntervalTimeBase>? = null
    var forceRecord: Boolean = false
    var autoSubmit: Boolean = false
    var scanId: String = ""
    var enableQualityCheck: Boolean = true
    var enableAutoStop: Boolean = true
}
