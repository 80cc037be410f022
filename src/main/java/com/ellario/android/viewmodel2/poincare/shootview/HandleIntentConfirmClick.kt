/*
 * Reports the intent's close-up and then deletes it. Any intent other than DeleteCloseUp makes the
 * first cast throw before either call.
 */
package com.ellario.android.viewmodel2.poincare.shootview

class HandleIntentConfirmClick(private val shootViewModel:ShootViewModel,private val intent:ShootViewIntent) : () -> Unit {
	override fun invoke() {
		shootViewModel.invokeReportCloseupDelete((intent as ShootViewIntent.DeleteCloseUp).deviceCloseupModel)
		shootViewModel.invokeDeleteCloseUp((intent as ShootViewIntent.DeleteCloseUp).deviceCloseupModel)
	}
}
