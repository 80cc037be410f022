/*
 * Listener that takes device search results, one ScanResult per call.
 */
package com.lansaren.android.device.pan.callback

import com.lansaren.module_device_manage.wifi.models.ScanResult

/**
 * 搜索结果回调
 */
interface SearchCallback {

    fun onScanResult(result: ScanResult)

}
