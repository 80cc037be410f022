/*
 * Treats a tag as hidden when the current user's permission map marks it "invisible" or "gone".
 */
package com.lansaren.dimensionplus.utils

import com.lansaren.dimensionplus.user.UserCenter

object VisibleUtils {
    fun isTagHidden(tagId: String): Boolean {
        return when (UserCenter.getInstance()?.userModel?.permission?.get(tagId)) {
            "invisible", "gone" -> true
            else -> false
        }
    }
}
