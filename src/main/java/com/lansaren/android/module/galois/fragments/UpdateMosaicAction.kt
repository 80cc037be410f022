/*
 * When invoked, sends a "saveMosaic" DigRequest through the fragment's dig view model, with a JSON
 * body holding both project ids, the stored scan id and a fixed device type.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.model.DigRequest

import org.json.JSONObject

internal class UpdateMosaicAction(
    private val fragment: BaseShootFlutterFrag,
    private val scanId: String
) : () -> Unit {
    override fun invoke() {
        // Both project ids are read from the project model when the action is invoked, not when it
        // is built. The JSON is serialized to a string before it is passed.
        fragment.accessDigVModel.dig(
            DigRequest("saveMosaic", JSONObject().put(
                "project_id", fragment.accessProjectDataModel.serverProjectId2
            ).put(
                "offline_id", fragment.accessProjectDataModel.projectId2
            ).put(
                "scanID", scanId
            ).put(
                "device_type", 4
            ).toString(), "saveMosaic")
        )
    }
}
