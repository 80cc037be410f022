/*
 * One permission entry for an adapter list: its texts, icon and a mutable gained flag.
 */
package com.lansaren.android.model

import com.calroto.android.rsadapter.IRsAdapterModel

class PermissionModel(
    val permission: String,
    val icon: Int,
    val openTile: String,
    val useTitle: String,
    val userDesc: String,
    val deniedTip: String,
    var gained: Boolean
) : IRsAdapterModel {
    /**
     * Every instance reports the same data style, 0.
     */
    override fun getDataStyle(): Int {
        return 0
    }
}
