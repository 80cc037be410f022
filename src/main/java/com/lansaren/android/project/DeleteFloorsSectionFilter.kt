/*
 * Same test as DeleteFloorSectionFilter: matches a SectionModel whose floor equals the given
 * floor's floor value.
 */
package com.lansaren.android.project

import com.lansaren.android.model.FloorModel
import com.lansaren.android.model.SectionModel

class DeleteFloorsSectionFilter(private val floor: FloorModel) : (SectionModel) -> Boolean {
    override fun invoke(section: SectionModel): Boolean {
        return section.floor == floor.floor
    }
}
