/*
 * Predicate matching a FeatureModel whose floorIndex equals the given floor's floor value, usable
 * wherever a (FeatureModel) -> Boolean is taken.
 */
package com.lansaren.android.project

import com.lansaren.android.model.FeatureModel
import com.lansaren.android.model.FloorModel

class DeleteFloorFeatureFilter(private val floor: FloorModel) : (FeatureModel) -> Boolean {
    override fun invoke(feature: FeatureModel): Boolean {
        return feature.floorIndex  == floor.floor
    }

}
