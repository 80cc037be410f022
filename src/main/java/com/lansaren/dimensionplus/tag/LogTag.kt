/*
 * Enum of log tags, each carrying a fixed descriptive text.
 */
package com.lansaren.dimensionplus.tag

enum class LogTag(val content: String) {
    MPOption("生成项目，需要先关闭活跃状态"),
    CaptureOption("采集流程优化")
}
