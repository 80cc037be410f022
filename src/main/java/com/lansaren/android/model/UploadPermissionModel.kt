/*
 * Adapter item for one upload permission; only gained can change after construction, and every
 * instance reports data style 0.
 */
package com.lansaren.android.model

import com.calroto.android.rsadapter.IRsAdapterModel

class UploadPermissionModel(
    val type: PermissionType,
    val title: String,
    val desc: String,
    var gained: Boolean
) : IRsAdapterModel {
    override fun getDataStyle(): Int = 0
}
