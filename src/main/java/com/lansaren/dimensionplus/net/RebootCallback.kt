/*
 * Supplies an RsCppReleaseApiJsonCallback whose onResponse receives the reboot reply but has an
 * empty body.
 */
package com.lansaren.dimensionplus.net

import com.lansaren.RsCppReleaseApiJsonCallback

class RebootCallback : RsCppReleaseApiJsonCallback() {
    override fun onResponse(success: Boolean, json: String?, code: Int, message: String?) {
        // The reboot result is ignored.
    }

}
