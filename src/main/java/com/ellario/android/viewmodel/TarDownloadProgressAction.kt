/*
 * Publishes a progress update for one scan's tar download. It writes a Progress entry into a copy
 * of the model's per-scan map, then publishes that map and the same result as the latest single
 * result.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.DownloadResult

internal class TarDownloadProgressAction(
    private val model: GaloisDeviceModel,
    private val progress: Int,
    private val scanId: String,
    private val downloadActionType: DownloadResult.DownloadActionType,
    private val firstDownloadTimestamp: Long
) : () -> kotlin.Unit {
    override fun invoke() {
        val value: MutableMap<String, DownloadResult> =
            model.accessTarDownloadResultMapMutable().value?.toMutableMap() ?: mutableMapOf()
        val result = DownloadResult(
            state = DownloadResult.State.Progress,
            progress = progress,
            scanId = scanId,
            downloadActionType = downloadActionType,
            firstDownloadTimestamp = firstDownloadTimestamp
        )
        // Replaces any prior entry for scanId; the map is published before the single result.
        value[scanId] = result
        model.accessTarDownloadResultMapMutable().value = value
        model.accessTarDownloadResultMutable().value = result
    }
}
