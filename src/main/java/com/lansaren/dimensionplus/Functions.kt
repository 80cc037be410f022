/*
 * Helpers for logging with an "rsActivity" prefix and converting dp values to pixels.
 */
package com.lansaren.dimensionplus

import android.content.Context
import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.DisplayUtil

fun logActivity(msg: String) {
    RsLog.logDefault("rsActivity %s", msg)
}

fun Context.dpToPx(dp: Float): Float {
    return DisplayUtil.dp2px(this, dp).toFloat()
}
