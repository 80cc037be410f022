/*
 * Forwards a selected scan id to the shoot controller as its current scan.
 */
package com.lansaren.android.module.galois

internal class SelectPointScanIdAction(private val activity: GaloisShootActivity) : ((String) -> Unit) {
    override operator fun invoke(scanId: String) {
        activity.shootController.setCurrentScanId(scanId)
    }
}
