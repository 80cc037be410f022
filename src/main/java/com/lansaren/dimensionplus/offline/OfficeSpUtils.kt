/*
 * Stores the project tag in shared preferences under one fixed key; reading before any write gives
 * an empty string.
 */
package com.lansaren.dimensionplus.offline

import com.lansaren.android.utils.SPUtils

object OfficeSpUtils {

    var projectTag: String
        set(value) {
            SPUtils.put("offline_project_tag", value)
        }
        get() {
            return SPUtils.get("offline_project_tag", "") as String
        }
}
