/*
 * Describes one Flutter page to open: a router string, an optional RsFlutterFragment subclass and
 * an optional argument Bundle. Equality and hashing cover all three fields.
 */
package com.lansaren.dimensionplus.fragments

import android.os.Bundle

class FlutterPageConfig(
    val router: String,
    val clazz: Class<out RsFlutterFragment>? = null,
    val arguments: Bundle? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FlutterPageConfig) return false
        if (router != other.router) return false
        if (clazz != other.clazz) return false
        // Bundle does not override equals, so arguments match only when both refer to the same
        // Bundle instance or both are null.
        if (arguments != other.arguments) return false
        return true
    }

    override fun hashCode(): Int {
        var result = router.hashCode()
        result = 31 * result + (clazz?.hashCode() ?: 0)
        result = 31 * result + (arguments?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FlutterPageConfig(router=$router, clazz=$clazz, arguments=$arguments)"
    }

}
