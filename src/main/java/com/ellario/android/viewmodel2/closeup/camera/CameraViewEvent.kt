/*
 * Events the camera view model posts: a take-picture request with its source and file, and a
 * shooting-finished signal.
 */
package com.ellario.android.viewmodel2.closeup.camera

import com.lansaren.android.structure.viewmodel.BaseViewEvent

sealed class CameraViewEvent : BaseViewEvent() {
  object TakeFinish : CameraViewEvent()

  data class TakePic(val sourceId: String, val filePath: String) : CameraViewEvent()
}
