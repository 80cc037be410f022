/*
 * When invoked as a no-argument callback, sets the stored scan id on the project model's
 * delete-scan value.
 */
package com.lansaren.android.module.galois.fragments

internal class DeleteScanAction(
    private val fragment: BaseShootFlutterFrag,
    private val scanId: String
) : () -> Unit {
    override fun invoke() {
        fragment.accessProjectDataModel.deleteScanMutable.setValue(scanId)
    }
}
