/*
 * When invoked as a no-argument callback, sets the stored scan id on the project model's add-scan
 * value.
 */
package com.lansaren.android.module.galois.fragments

internal class AddScanAction(
    private val fragment: BaseShootFlutterFrag,
    private val scanId: String
) : () -> Unit {
    override fun invoke() {
        fragment.accessProjectDataModel.addScanMutable.setValue(scanId)
    }
}
