/*
 * Bundles a failure message, the ids of the scans that failed and the failure info.
 */
package com.ellario.android.viewmodel.model

import com.lansaren.android.model.ProcessFailedInfo

data class ProcessFailedModel(
    val msg: String,
    val errorScanIds: List<String>,
    val info: ProcessFailedInfo
)
