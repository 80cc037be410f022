/*
 * Creates a new mutable map from String keys to ChangeFloorTemp values on each call.
 */
package com.ellario.android.viewmodel

import com.ellario.android.viewmodel.model.ChangeFloorTemp

object ChangeFloorTempMapFactory : () -> MutableMap<String, ChangeFloorTemp> {
    override fun invoke(): MutableMap<String, ChangeFloorTemp> {
        // LinkedHashMap iterates entries in the order they were first inserted.
        return LinkedHashMap<String, ChangeFloorTemp>()
    }
}
