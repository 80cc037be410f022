/*
 * Adapter item for one feedback type card: a tag, its content and an active flag, all with
 * defaults, always reporting style 0.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.calroto.android.rsadapter.IRsAdapterModel

@Keep
data class FeedbackTypeCardModel(
    var tag: String = "",
    var content: String = "",
    var active: Boolean = false
) : IRsAdapterModel {
    override fun getDataStyle(): Int {
        return 0
    }
}
