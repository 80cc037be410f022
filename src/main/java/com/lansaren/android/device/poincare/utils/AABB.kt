/*
 * Axis-aligned box given by min and max corners that are assigned after construction.
 */
package com.lansaren.android.device.poincare.utils

class AABB {

    lateinit var min: Pointf3D
    lateinit var max: Pointf3D

    /**
     * Reading min or max while still unassigned throws, so calling this before both are set fails.
     */
    override fun toString(): String {
        return "AABB[min = $min; max = $max; hashCode = ${hashCode()}]"
    }

}
