/*
 * Passes a new point size percent to AABBManager and stores the same value in the project model's
 * pointSizeScale.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.render.utils.AABBManager

class OpenPlySettingSizeChange(private val shootViewModel:ShootViewModel) : (Int) -> Unit {
	override fun invoke(it:Int) {
		AABBManager.setScalePercent(it)
		shootViewModel.projectDataModel.projectModel.pointSizeScale=it
	}
}
