/*
 * Title and content pair for an adapter list, always using data style 0.
 */
package com.lansaren.dimensionplus.model

import com.calroto.android.rsadapter.IRsAdapterModel

class VRProjectInfoArtifactModel(val title: String, val content: String) : IRsAdapterModel {
    override fun getDataStyle(): Int {
        return 0
    }
}
