/*
 * Adapter item for a floor card that holds a label, a selection flag and a floor position.
 * getDataStyle returns 0, so every item has one style.
 */
package com.lansaren.android.ui.model

import com.calroto.android.rsadapter.IRsAdapterModel

class FloorCardModel : IRsAdapterModel {
    var label: String = ""
    var selected: Boolean = false

    /**
     * isSelected shares its storage with selected. JvmName gives it the Java setter name
     * setIsSelected.
     */
    var isSelected: Boolean
        get() = selected
        @JvmName("setIsSelected") set(value) {
            selected = value
        }
    var floorIndex = 0 // 当前层
    var floorTotal = 0 // 总层数


    override fun getDataStyle(): Int {
        return 0
    }

    companion object {
        val FLOOR_ALL = 1000
    }
}
