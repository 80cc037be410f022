/*
 * Holds one process-wide mutable flag, which stays true until some code sets it otherwise.
 */
package com.lansaren.android.render

object RenderSetting {
    var isEnabled = true
}
