/*
 * Mutable holder for the id of a scan to delete, empty by default.
 */
package com.lansaren.android.flutter

import androidx.annotation.Keep

@Keep
class DeleteScanParam {
    var scanId = ""
}
