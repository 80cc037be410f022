/*
 * Holds dialogs by string key in one process-wide mutable map.
 */
package com.lansaren.android.widget

import android.app.Dialog

object UiHandler {
    var dialogMap = mutableMapOf<String, Dialog>()
}
