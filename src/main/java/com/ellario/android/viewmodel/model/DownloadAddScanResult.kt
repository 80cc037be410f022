/*
 * Internal record of a downloaded scan with its device type, project, scan id and matrix; the
 * generated equals compares the FloatArray by reference, not by contents.
 */
package com.ellario.android.viewmodel.model

import com.lansaren.android.model.DeviceType

internal data class DownloadAddScanResult (
    var state: State,
    var deviceType: DeviceType,
    var projectId: String,
    var scanId: String,
    var matrix: FloatArray,
    ) {
    enum class State
}
