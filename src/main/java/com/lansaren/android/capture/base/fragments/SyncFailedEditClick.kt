/*
 * First-button handler for the sync-failure dialog: it sets click_type 1 on the shared payload,
 * logs a click event, then opens the editor and ignores the callback's Boolean.
 */
package com.lansaren.android.capture.base.fragments

import android.content.Context
import com.lansaren.android.model.DigRequest
import org.json.JSONObject

class SyncFailedEditClick(
    private val digRequestJson: JSONObject,
    private val galois: PanoramaPreviewFragGalois,
    private val openEditor: () -> Boolean
) : Function1<Context, Unit> {
    override operator fun invoke(it: Context) {
        // This changes the JSONObject shared with SyncFailedDialogAction and the other button's
        // handler.
        digRequestJson.put("click_type", 1)
        galois.getDigVModelOf()
            .dig(
                DigRequest(
                    "onMosaicSyncFailedClick",
                    digRequestJson.toString(),
                    "onMosaicSyncFailed"
                )
            )
        openEditor()
    }
}
