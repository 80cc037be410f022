/*
 * Describes a sort by creation time, modification time or name, in ascending or descending order.
 * fromUsr is part of equality.
 */
package com.lansaren.android.manage.project

class SortOption(val sortBy: SortBy, val sortMethod: SortMethod, val fromUsr: Boolean = false) {

    enum class SortBy {
        CREATE_TIME, MODIFY_TIME, NAME
    }

    enum class SortMethod {
        ASC, DESC
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SortOption) return false

        if (sortBy != other.sortBy) return false
        if (sortMethod != other.sortMethod) return false
        // A user-chosen option and a default one with the same key and direction are not equal.
        if (fromUsr != other.fromUsr) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sortBy.hashCode()
        result = 31 * result + sortMethod.hashCode()
        // fromUsr adds 1 or 0 to the combined hash.
        result = 31 * result + (if (fromUsr) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "SortOption(sortBy=$sortBy, sortMethod=$sortMethod, fromUsr=$fromUsr)"
    }

}
