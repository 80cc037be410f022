/*
 * Intents the camera view sends to its view model: the module is ready, or a shot has finished
 * with its CloseupModel result.
 */
package com.ellario.android.viewmodel2.closeup.camera

import androidx.annotation.Keep

import com.lansaren.android.model.CloseupModel
import com.lansaren.android.structure.viewmodel.BaseIntent

@Keep
sealed class CameraViewIntent : BaseIntent() {
  /** 实物模块准备就绪 */
  object CameraReady : CameraViewIntent()

  /** 实物模块拍摄结束 */
  data class CameraShootFinish(val shootResult: CloseupModel) : CameraViewIntent()
}
