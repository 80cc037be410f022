/*
 * Keeps a process-wide map of FloatWindow objects by tag and ties their visibility to the
 * foreground activity. onActivityPause clears the current activity and hides every showing window.
 * onActivityResume records the new activity and reshows each hidden window through that activity's
 * WindowManager. Paused windows stay in the map.
 */
package com.calroto.android.floatview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.WindowManager

@SuppressLint("StaticFieldLeak")
object RsFloatView{

  val instance: RsFloatView
    get() = this

  var currentActivity: Activity? = null
  val windows = mutableMapOf<String, FloatWindow>()

  fun dismiss(tag: String) {
    try {
      windows[tag]?.dismiss()
      // Removal follows dismiss, so if dismiss throws, the entry stays in the map and resumes will
      // show it again.
      windows.remove(tag)
    } catch (ex: Exception) {
      ex.printStackTrace()
    }
  }

  fun isShowing(tag: String): Boolean {
    return windows[tag]?.isFloatShowing() == true
  }

  internal fun onActivityPause(activity: Activity) {
    currentActivity = null
    windows.forEach {
      if (it.value.isFloatShowing()) {
        it.value.dismiss()
      }
    }
  }

  internal fun onActivityResume(activity: Activity) {
    currentActivity = activity
    windows.forEach {
      if (it.value.isFloatShowing().not()) {
        it.value.show(
          activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        )
      }
    }
  }
}
