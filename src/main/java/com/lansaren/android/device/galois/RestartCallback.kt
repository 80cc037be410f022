/*
 * Handles the response to a restart request by ignoring it; nothing is logged or passed on.
 */
package com.lansaren.android.device.galois

import com.lansaren.RsCppReleaseApiJsonCallback

class RestartCallback : RsCppReleaseApiJsonCallback() {
    override fun onResponse(isSuccess: Boolean, body: String?, errorCode: Int, errorMsg: String?) {

    }
}
