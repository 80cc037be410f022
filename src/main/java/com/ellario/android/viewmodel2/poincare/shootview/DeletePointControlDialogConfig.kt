/*
 * Builds the delete confirmation dialog for one point control: a title and description, a positive
 * button with no action, and a negative button that performs the deletion.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.base.RsBase
import com.lansaren.android.model.PointControlModel
import com.lansaren.android.structure.viewmodel.model.ButtonModel
import com.lansaren.android.structure.viewmodel.model.CommonDialogModelConfig
import com.ellario.android.viewmodel.R

internal class DeletePointControlDialogConfig(private val shootViewModel: ShootViewModel,
                                              private val pointControlModel: PointControlModel)
  : (CommonDialogModelConfig) -> Unit {
  override fun invoke(config: CommonDialogModelConfig) {
    config.title = RsBase.application.getString(R.string.rs_text_poincare_delete_control_point_title)
    config.message = RsBase.application.getString(R.string.rs_text_poincare_delete_control_point_desc)
    // The empty configurator leaves the positive button's model untouched, so that button deletes
    // nothing.
    val noOp: (ButtonModel) -> Unit = {}
    config.positiveAction = noOp
    // Deletion sits on the negative action; swapping these two assignments changes which button
    // deletes.
    config.negativeAction = DeletePointControlButtonConfig(shootViewModel, pointControlModel)
  }
}
