/*
 * Extends PropertyGroup with a supportedCombos list and reports supported only when the group
 * itself is supported and the list is non-empty.
 */
package com.telnevia.lib.gimbal.property

class ModeKeyConfigProperty : PropertyGroup() {

    val supportedCombos = ArrayList<Int>()

    fun isCombosSupported(value: Int): Boolean {
        return supportedCombos.contains(value)
    }

    override val isSupported: Boolean
        get() = super.isSupported && supportedCombos.isNotEmpty()
}
