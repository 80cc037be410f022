/*
 * Mutable count bounds and a limit, defaulting to 15, 60 and 100.
 */
package com.lansaren.android.device

class GaloisShotSettingValues {
    var minCount = 15
    var maxCount = 60
    var limit = 100
}
