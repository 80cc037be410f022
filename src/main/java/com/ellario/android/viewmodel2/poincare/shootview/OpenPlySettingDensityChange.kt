/*
 * Passes a new point density to AABBManager and stores the same value in the project model's
 * pointDensity.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.render.utils.AABBManager

class OpenPlySettingDensityChange(private val shootViewModel:ShootViewModel) : (Int) -> Unit {
	override fun invoke(it:Int) {
		AABBManager.setSampleDensity(it)
		shootViewModel.projectDataModel.projectModel.pointDensity=it
	}
}
