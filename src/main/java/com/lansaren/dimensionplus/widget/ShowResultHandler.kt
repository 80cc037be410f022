/*
 * Takes a repository result for the active-space list and, instead of handling it inline, wraps it
 * with the callback and dialog in a ShowResultTask that it passes to postWrapped.
 */
package com.lansaren.dimensionplus.widget

import com.lansaren.android.postWrapped
import com.lansaren.dimensionplus.model.ActiveSpaceListInfo
import com.lansaren.dimensionplus.net.DataRepository

class ShowResultHandler(private val block: () -> Unit, val dialog: ActiveSpaceSettingDialog) : (DataRepository.RsData<ActiveSpaceListInfo?>) -> Unit {

    override fun invoke(rsData: DataRepository.RsData<ActiveSpaceListInfo?>) {
        postWrapped(ShowResultTask(block, rsData, dialog))
    }
}
