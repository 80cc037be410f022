package com.calroto.android.feedback

import android.content.res.Resources

/**
 * dp to whole pixels with the system display density, so it also works before the activity has
 * a context (e.g. in property initializers).
 */
internal fun dp(value: Int): Int {
    return (value * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
