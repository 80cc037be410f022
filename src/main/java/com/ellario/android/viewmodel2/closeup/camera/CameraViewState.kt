/*
 * Camera view state with a single nested Shoot marker object.
 */
package com.ellario.android.viewmodel2.closeup.camera

import com.lansaren.android.structure.viewmodel.BaseViewState

class CameraViewState : BaseViewState() {
  object Shoot
}
