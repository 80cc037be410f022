/*
 * Records a failed tar download for one scan. A copy of the model's per-scan result map gets a
 * Failed entry for scanId, then the map and the single latest-result holder are both reassigned.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.DownloadResult
import com.lansaren.android.model.RsException

internal class TarDownloadFailAction(
    private val model: GaloisDeviceModel,
    private val scanId: String,
    private val downloadActionType: DownloadResult.DownloadActionType,
    private val firstDownloadTimestamp: Long,
    private val rsException: RsException
) : () -> kotlin.Unit {
    override fun invoke() {
        // Copying means the published map is replaced, not changed in place; a null map starts
        // empty.
        val value: MutableMap<String, DownloadResult> =
            model.accessTarDownloadResultMapMutable().value?.toMutableMap() ?: mutableMapOf()
        // A failure resets progress to 0, and only error code -10029 (a tar hash mismatch) sets
        // isTarHashChecked.
        val result = DownloadResult(
            state = DownloadResult.State.Failed,
            progress = 0,
            scanId = scanId,
            downloadActionType = downloadActionType,
            firstDownloadTimestamp = firstDownloadTimestamp,
            exception = rsException,
            isTarHashChecked = rsException.code == -10029
        )
        // Overwrites any earlier entry for this scanId, e.g. a Progress 40 entry becomes Failed at
        // 0.
        value[scanId] = result
        model.accessTarDownloadResultMapMutable().value = value
        model.accessTarDownloadResultMutable().value = result
    }
}
