/*
 * Asks the user to confirm deleting a scan in a dark bottom dialog, with every string taken from
 * the port's resources. Cancel runs a no-op, and confirm hands the deletion to
 * DeleteScanConfirmAction with the same port.
 */
package com.lansaren.android.module.galois.fragments

import android.view.View
import com.lansaren.android.module.galois.R
import com.lansaren.android.module.galois.views.CommonBottomDialogDark
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.view.TopTextButton

class DeleteScanClickListener(private val port: ShootFragPort) : SafeClickListener() {
    override fun onSafeClick(v: View) {
        // The cast throws if this listener is attached to a view that is not a TopTextButton.
        val btn = v as TopTextButton
        CommonBottomDialogDark(port.requireContext())
            .setTitle(port.getString(R.string.rs_text_galois_text_delete_scan))
            .setContent(port.getString(R.string.rs_text_galois_text_delete_scan_tip))
            .setButton1(port.getString(R.string.rs_cancel), callback = NoopContextAction)
            .setButton2(port.getString(R.string.rs_text_galois_text_delete_scan_ok), callback = DeleteScanConfirmAction(port))
            .show2()
    }
}
