/*
 * Fills the dialog shown for one point control. It sets the point's name as title and makes the
 * dialog cancelable. It adds a delete button that also writes the coordinates into this dialog's
 * message, and a modify button.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.model.PointControlModel
import com.lansaren.android.structure.viewmodel.model.CommonDialogModelConfig

internal class PointControlDialogConfig(private val pointControlModel: PointControlModel,
                                        private val shootViewModel: ShootViewModel) : (CommonDialogModelConfig) -> Unit {

  override fun invoke(config: CommonDialogModelConfig) {
    config.title = pointControlModel.name
    config.cancelable = true
    config.positiveAction = DeleteButtonWithPositionConfig(config, pointControlModel, shootViewModel)
    config.negativeAction = ModifyButtonConfig(shootViewModel, pointControlModel)
  }
}
