/*
 * Records a successful tar download for one scan at progress 100 in a copied per-scan map and in
 * the latest-result holder, then reports the scanId to an optional callback.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.DownloadResult
import com.ellario.android.viewmodel.helper.derived.params.TarDownloadParam

internal class TarDownloadSuccessAction(
    private val model: GaloisDeviceModel,
    private val scanId: String,
    private val downloadActionType: DownloadResult.DownloadActionType,
    private val firstDownloadTimestamp: Long,
    private val tarDownloadParam: TarDownloadParam,
    private val downloadTarSuccessCallback: ((result: String) -> Unit)?
) : () -> kotlin.Unit {
    override fun invoke() {
        val value: MutableMap<String, DownloadResult> =
            model.accessTarDownloadResultMapMutable().value?.toMutableMap() ?: mutableMapOf()
        // isTarHashChecked is true only when a hash digest URL was given; null, empty or blank
        // text all give false.
        val result = DownloadResult(
            state = DownloadResult.State.Success,
            progress = 100,
            scanId = scanId,
            downloadActionType = downloadActionType,
            firstDownloadTimestamp = firstDownloadTimestamp,
            exception = null,
            isTarHashChecked = !tarDownloadParam.hashDigestDownloadUrl.isNullOrBlank()
        )
        value[scanId] = result
        model.accessTarDownloadResultMapMutable().value = value
        model.accessTarDownloadResultMutable().value = result
        // Runs after both holders are updated, so the callback sees the Success entry; a null
        // callback is skipped.
        downloadTarSuccessCallback?.invoke(scanId)
    }
}
