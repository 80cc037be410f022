/*
 * Groups Property entries by integer key and counts the group as supported when at least one entry
 * is.
 */
package com.telnevia.lib.gimbal.property

import android.util.SparseArray

open class PropertyGroup : Supportable {
    val supportedValues = SparseArray<Property>()

    override val isSupported: Boolean
        get() {
            val size = supportedValues.size()
            for (i in 0 until size) {
                supportedValues.keyAt(i)
             val info = supportedValues.valueAt(i)
                // Returns on the first supported entry, so an empty group is unsupported.
                if (info.isSupported) {
                    return true
                }
            }
            return false
        }
}
