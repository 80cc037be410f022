/*
 * Describes one user-info row: a string-resource title, optional text and flags, and, for tab
 * rows, nested child models. The adapter reads the row's view style from the type's ordinal.
 */
package com.lansaren.dimensionplus.mine.info

import androidx.annotation.StringRes

import com.calroto.android.rsadapter.IRsAdapterModel

data class UserInfoModel(
    @StringRes val title: Int,
    val description: String?,
    val routerUrl: String? = "",
    val type: UserInfoType = UserInfoType.LIST,
    val tabList: List<UserInfoModel>? = null,
    val editable: Boolean = true,
    val avaterUrl: String? = "",
    val tabIcon: Int? = null,
    val isCopy:Boolean = false,
) : IRsAdapterModel {
    /**
     * It is declared in the body, so it stays out of equals, hashCode and copy and can change
     * without affecting equality.
     */
    var isSelected: Boolean = false

    override fun getDataStyle(): Int {
        return type.ordinal
    }
}
