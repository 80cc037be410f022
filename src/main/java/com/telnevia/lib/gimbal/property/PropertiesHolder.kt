/*
 * Stores a version number, Properties objects keyed by string, a default flag, and AutoShutReason
 * entries in an int-keyed SparseArray.
 */
package com.telnevia.lib.gimbal.property

import android.util.SparseArray
import androidx.annotation.Keep

@Keep
class PropertiesHolder {

    var version = 0

    val propertiesMap = HashMap<String, Properties>()

    var default = true

    val autoShutdownReasons = SparseArray<AutoShutReason>()
}
