/*
 * Stores the caller's callback and opens TransparentPickerActivity. That activity later reads the
 * callback through getCallback, calls it, then clears it. Calling pick again before a result
 * arrives replaces the stored callback.
 */
package com.lansaren.dimensionplus.mediapicker

import android.content.Context
import android.content.Intent

class SystemPicker:IPicker {
    private var callback: IPicker.Callback? = null

    fun getCallback():IPicker.Callback? = callback

    override fun pick(context: Context, config: IPicker.Config, callback: IPicker.Callback) {
        this.callback =  callback
        val intent = Intent(context, TransparentPickerActivity::class.java)
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun clearCallback() {
        callback = null
    }


}
