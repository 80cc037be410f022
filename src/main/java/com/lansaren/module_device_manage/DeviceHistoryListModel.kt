/*
 * Holds one page of binding records plus counters; the paging fields keep snake_case names.
 */
package com.lansaren.module_device_manage

import androidx.annotation.Keep

@Keep
data class DeviceHistoryListModel (
    var list: MutableList<DeviceBindModel>,/**设备列表 */
    var page:Int,
    var page_size:Int,
    var total:Int,
    var total_pages:Int
)
