/*
 * Keeps one Runtime per Activity in a lazily created map and sends each activity's result and
 * permission callbacks to it. getRuntime creates and stores a Runtime on first request. Results
 * for an activity with no Runtime go only to log, which returns null and records nothing. The map
 * keeps each activity until removeRuntime drops its entry.
 */
package com.calroto.android.permission

import com.calroto.android.permission.runtime.Runtime

object RsPermission {

  val instance: RsPermission
    get() = this

  private val runTimes by lazy {
    mutableMapOf<android.app.Activity, Runtime>()
  }

  fun getRuntime(activity: android.app.Activity): Runtime {
    // Keys use Activity equality, so each activity instance gets its own Runtime.
    var runtime = runTimes[activity]
    if (runtime == null) {
      runtime = Runtime(activity)
      runTimes[activity] = runtime
    }
    return runtime
  }

  internal fun removeRuntime(activity: android.app.Activity) {
    runTimes.remove(activity)
  }

  fun onActivityResult(
    activity: android.app.Activity,
    requestCode: Int,
    resultCode: Int,
    data: android.content.Intent?
  ) {
    val runtime = runTimes[activity]
    if (runtime == null) {
      log("onActivityResult: no matched runtime")
    } else {
      runtime.onActivityResult(requestCode, resultCode, data)
    }
  }

  fun onRequestPermissionsResult(
    activity: android.app.Activity,
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray
  ) {
    val runtime = runTimes[activity]
    if (runtime == null) {
      log("onRequestPermissionsResult: no matched runtime")
    } else {
      runtime.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
  }

  internal fun log(msg: String): Any? {
    return null
  }
}
