/*
 * Marks one scan's tar download as Started at progress 0, keyed by scanId in a copied per-scan
 * map, then publishes that map and the same result as the latest one.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.DownloadResult

internal class TarDownloadStartAction(
    private val model: GaloisDeviceModel,
    private val scanId: String,
    private val downloadActionType: DownloadResult.DownloadActionType,
    private val firstDownloadTimestamp: Long
) : () -> kotlin.Unit {
    override fun invoke() {
        // With no map yet, an empty one is used, so a first start yields a one-entry map.
        val value: MutableMap<String, DownloadResult> =
            model.accessTarDownloadResultMapMutable().value?.toMutableMap() ?: mutableMapOf()
        val result = DownloadResult(
            state = DownloadResult.State.Started,
            progress = 0,
            scanId = scanId,
            downloadActionType = downloadActionType,
            firstDownloadTimestamp = firstDownloadTimestamp
        )
        value[scanId] = result
        model.accessTarDownloadResultMapMutable().value = value
        model.accessTarDownloadResultMutable().value = result
    }
}
