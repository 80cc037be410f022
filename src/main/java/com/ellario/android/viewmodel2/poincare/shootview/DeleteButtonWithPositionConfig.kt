/*
 * Prepares the delete button of a point control dialog. It labels the button, rewrites the
 * enclosing dialog's message to the point's coordinates, and on click opens a confirmation dialog
 * instead of deleting at once.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.base.RsBase
import com.lansaren.android.formatFloatTrimmed
import com.lansaren.android.model.PointControlModel
import com.lansaren.android.structure.viewmodel.model.ButtonModel
import com.lansaren.android.structure.viewmodel.model.CommonDialogModelConfig
import com.ellario.android.viewmodel.R

internal class DeleteButtonWithPositionConfig(private val dialogConfig: CommonDialogModelConfig,
                                              private val pointControlModel: PointControlModel,
                                              private val shootViewModel: ShootViewModel) : (ButtonModel) -> Unit {
  override fun invoke(it: ButtonModel) {
    it.text = RsBase.application.getString(R.string.rs_text_delete)
    // This writes to the dialog config passed in, not to the button. Both position and each axis
    // are force-unwrapped, so a point with no position throws NullPointerException. The message
    // has the form "X:<x>  Y:<y>  Z:<z>".
    dialogConfig.message = "X:${pointControlModel.position?.x!!.formatFloatTrimmed()}" +
            "  Y:${pointControlModel.position?.y!!.formatFloatTrimmed()}" +
            "  Z:${pointControlModel.position?.z!!.formatFloatTrimmed()}"
    it.onClick = ShowDeleteDialogAction(shootViewModel, pointControlModel)
  }
}
