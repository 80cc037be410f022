package com.lansaren.android.module.galois.vm

import com.lansaren.android.base.RsBase
import com.lansaren.android.module.galois.R

// Lists the broken scans by their 1-based position in the project's scan list.
class BrokenDescFormatter(
    private val session: TarTransferTipVModel.Session
) : (List<String>) -> String {

    /**
     * An id missing from the scan list gets index -1 and shows as 0. Example: ids at positions 0
     * and 2 give "1、3".
     */
    override fun invoke(scanIds: List<String>): String = RsBase.instance.application.getString(R.string.rs_text_tip_scan_broken, scanIds.map { scanId ->
        session.projectDataModel.getScans().indexOfFirst { scanModel -> scanModel.scanId == scanId }
    }.map { index -> index + 1 }.joinToString("、"))
}
