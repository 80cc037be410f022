/*
 * Click action that looks up the main view model on each call and dispatches
 * MainViewIntent.OpenHelp to it.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.ellario.android.viewmodel2.poincare.mainview.MainViewIntent

internal class OpenHelpAction(private val shootViewModel: ShootViewModel) : () -> Unit {
  override fun invoke() {
    shootViewModel.invokeGetMainViewModel().dispatchIntent(MainViewIntent.OpenHelp)
  }
}
