/*
 * Mutable holder for one floor's bottom height, display name and floor number, with value-based
 * equality, hashing and string form.
 */
package com.ellario.android.viewmodel2.poincare.flooryheight

class FloorYModel(var y: Float = 0f, var name: String = "", var floor: Int = 1) {

    /**
     * Equal only when `y`, `name` and `floor` all match. `hashCode` mixes those same fields, so
     * equal models hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FloorYModel) return false

        if (y != other.y) return false
        if (name != other.name) return false
        if (floor != other.floor) return false

        return true
    }

    override fun hashCode(): Int {
        var result = y.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + floor.hashCode()
        return result
    }

    override fun toString(): String {
        return "FloorYModel(y=$y, name=$name, floor=$floor)"
    }


}
