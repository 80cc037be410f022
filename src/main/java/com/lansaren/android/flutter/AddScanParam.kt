/*
 * Mutable scan id and floor, defaulting to an empty id and floor 1.
 */
package com.lansaren.android.flutter

import androidx.annotation.Keep

@Keep
class AddScanParam {
    var scanId = ""
    var floor = 1
}
