/*
 * Second-button handler for the sync-failure dialog: it sets click_type 2 on the shared payload,
 * logs the click event, then triggers a click on the mosaic layout.
 */
package com.lansaren.android.capture.base.fragments

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansaren.android.capture.base.R
import com.lansaren.android.model.DigRequest
import org.json.JSONObject

class SyncFailedMosaicClick(
    private val digRequestJson: JSONObject,
    private val galois: PanoramaPreviewFragGalois
) : Function1<Context, Unit> {
    override operator fun invoke(it: Context) {
        digRequestJson.put("click_type", 2)
        galois.getDigVModelOf()
            .dig(
                DigRequest(
                    "onMosaicSyncFailedClick",
                    digRequestJson.toString(),
                    "onMosaicSyncFailed"
                )
            )
        // The safe call means that if findViewSafely returns null for cv_mosaic, no click happens
        // and nothing is reported.
        galois.findViewSafely<ConstraintLayout>(R.id.cv_mosaic)?.performClick()
    }
}
