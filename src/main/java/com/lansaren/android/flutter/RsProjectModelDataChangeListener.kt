/*
 * Callbacks fired when the main project model changes: model ready or cleared, floor rename or
 * selection, scan deletion, selection, loading, mosaic and update events. Only onModelCleared,
 * onScanChanged and onScanUpdated have no default body, so implementers must supply those three;
 * the rest default to no-ops.
 */
package com.lansaren.android.flutter

import org.json.JSONException

/**
 * 流程的主线数据变化后反应到多工数据
 */
interface RsProjectModelDataChangeListener {
    fun onModelReady() {}

    @Throws(JSONException::class)
    fun onModelCleared()
    fun onFloorNameChanged(floorName: String) {}
    fun onFloorSelected(floorIndex: Int) {}
    fun onScanDeleted(scanId: String) {}
    fun onScanSelected(scanId: String) {}
    fun onUpdateMosaic(scanId: String) {}

    @Throws(JSONException::class)
    fun onScanLoaded(scanId: String) {}

    @Throws(JSONException::class)
    fun onScanChanged(scanId: String, loadState: Boolean, initSuccess: Boolean, selectState: Boolean)

    @Throws(JSONException::class)
    fun onScanUpdated(scanId: String, file: String, shareKey: String, key: Int)
}
