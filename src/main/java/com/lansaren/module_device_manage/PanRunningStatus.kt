/*
 * Enumerates three running-health states, each paired with a lowercase string form.
 */
package com.lansaren.module_device_manage

enum class PanRunningStatus(val value: String) {
    STABLE("stable"),           // 稳定
    SUSPECTED_DAMAGED("suspected_damaged"),  // 疑似损坏
    DAMAGED("damaged"),           // 损坏
}
