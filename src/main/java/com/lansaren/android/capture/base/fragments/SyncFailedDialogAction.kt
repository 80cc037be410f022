/*
 * Failure path for mosaic mask sync: it logs an event with the project, offline and scan ids,
 * shows a dark bottom dialog with two buttons, then closes the loading dialog. Both button
 * handlers get the same JSONObject, so the click_type each one adds goes into that shared payload.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.capture.base.R
import com.lansaren.android.model.DigRequest
import com.lansaren.android.module.galois.views.CommonBottomDialogDark
import com.lansaren.android.widget.CommonLoadingDialog
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class SyncFailedDialogAction(
    private val galois: PanoramaPreviewFragGalois,
    private val initScanId: Ref.ObjectRef<String?>,
    private val commonLoadingDialog: CommonLoadingDialog,
    private val openEditor: () -> Boolean
) : Function0<Unit> {
    override operator fun invoke() {
        // initScanId is read through its Ref only now, so a value set after construction is
        // included; with org.json, putting a null value removes the key instead.
        val digRequestJson = JSONObject()
            .put("project_id", galois.getProjectDataModelOf().getProjectId())
            .put("offline_id", galois.getProjectDataModelOf().currentProject().projectOfflineId)
            .put("scanID", initScanId.element)
        galois.getDigVModelOf()
            .dig(
                DigRequest(
                    "onMosaicSyncFailed",
                    digRequestJson.toString(),
                    "onMosaicSyncFailed"
                )
            )

        // Button1 opens the editor through SyncFailedEditClick. Button2 runs
        // SyncFailedMosaicClick, which taps the mosaic layout again.
        CommonBottomDialogDark(galois.requireContext())
            .setTitle(galois.getString(R.string.rs_text_sync_fail))
            .setContent(galois.getString(R.string.rs_text_dip_mosaic_sync_fail))
            .setButton1(
                galois.getString(R.string.rs_text_re_moasic)
            ) { SyncFailedEditClick(digRequestJson, galois, openEditor)(it) }
            .setButton2(
                galois.getString(R.string.rs_text_rety)
            ) { SyncFailedMosaicClick(digRequestJson, galois)(it) }
            .show2()
        commonLoadingDialog.dismiss2()
    }
}
