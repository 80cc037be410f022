/*
 * Maps a selector entry back to a point control model by name and hands the match to the callback.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.model.PointControlModel
import com.lansaren.android.structure.viewmodel.model.SelectorData

internal class SelectPointControlAction(private val onSelectPointControlModel: (PointControlModel) -> Unit,
                                        private val shootViewModel: ShootViewModel) : (SelectorData) -> Unit {
  override fun invoke(it: SelectorData) {
    // The first model with an equal name wins, so with duplicate names the earliest one is chosen.
    // No match makes !! throw.
    onSelectPointControlModel(shootViewModel.invokeGetPointControlModels().firstOrNull { item ->
      item.name == it.name
    }!!)
  }
}
