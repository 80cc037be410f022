/*
 * Keeps a version string persisted in SPUtils under rs_oaid_version, and loads it on read while
 * the cached value is empty.
 */
package com.lansaren.lib.oaid

import com.lansaren.android.utils.SPUtils

object RsOaidCore {
    var version : String = ""
        get() {
            if (field.isEmpty()) {
                field = SPUtils.get("rs_oaid_version", "").toString()
            }

            return field
        }
        set(value) {
            SPUtils.put("rs_oaid_version", value)
            field = value
        }
}
