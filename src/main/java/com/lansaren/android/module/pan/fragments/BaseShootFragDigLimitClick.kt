/*
 * Marks the shared digRequestJson with click_name 1 and sends its text through digVModel as a
 * DigRequest named onScanCountLimitDialogClick.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.model.DigRequest
import org.json.JSONObject

internal class BaseShootFragDigLimitClick(
    private val digRequestJson: JSONObject,
    private val frag: BaseShootFrag
) : () -> Unit {
    override fun invoke() {
        // Writes into the caller's object.
        digRequestJson.put("click_name", 1)
        frag.digVModel.dig(
            DigRequest(
                "onScanCountLimitDialogClick",
                digRequestJson.toString(),
                "onScanCountLimitDialogClick"
            )
        )
    }
}
