/*
 * Ok callback: it asks the fragment's apiService to resubmit the server project with the given
 * JSON body. It then hands the returned value to DataRepository.submit together with a
 * ReSubmitResultHandler.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.dimensionplus.net.DataRepository
import org.json.JSONObject

class ReSubmitAction(
    private val fragment: ProjectListFragment,
    private val serverProjectId: String,
    private val jsonObject: JSONObject
) : () -> Unit {

    override fun invoke() {
        val liveData = fragment.apiService.reSubmitProject(serverProjectId, jsonObject)
        DataRepository.submit(liveData, ReSubmitResultHandler(fragment, serverProjectId))
    }
}
