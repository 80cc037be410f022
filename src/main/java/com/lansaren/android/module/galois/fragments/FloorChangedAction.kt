/*
 * When invoked as a no-argument callback, asks the fragment's project data model to switch to the
 * stored floor index.
 */
package com.lansaren.android.module.galois.fragments

internal class FloorChangedAction(
    private val fragment: BaseShootFlutterFrag,
    private val floorIndex: Int
) : () -> Unit {
    override fun invoke() {
        fragment.accessProjectDataModel.changeFloorTo(floorIndex)
    }
}
