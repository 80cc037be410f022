/*
 * Matches point controls whose name equals the given name; a null name matches only null-named
 * controls.
 */
package com.lansaren.android.project

import com.lansaren.android.model.PointControlModel

class DeletePointControlByNameFilter(private val name: String?) : (PointControlModel) -> Boolean {

    override fun invoke(pc: PointControlModel): Boolean {
        return pc.name == name
    }
}
