/*
 * Pairs a scan id with an optional MosaicModel, null by default.
 */
package com.lansaren.android.flutter

import androidx.annotation.Keep
import com.lansaren.android.model.MosaicModel

@Keep
class UpdateScanMosaicParam() {
    var mosaic: MosaicModel? = null
    var scanId = ""
}
