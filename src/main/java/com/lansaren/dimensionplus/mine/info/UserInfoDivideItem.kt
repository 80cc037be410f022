/*
 * Holds a divider row of the user-info list. Its layout is fixed, so binding ignores the model
 * entirely.
 */
package com.lansaren.dimensionplus.mine.info

import android.view.ViewGroup

import com.lansaren.dimensionplus.R
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class UserInfoDivideItem(viewGroup: ViewGroup) : RsHolder<UserInfoModel>(viewGroup, R.layout.layout_user_info_divide_item) {
    override fun bindModel(adapter: RsAdapter?, model: UserInfoModel?, position: Int) {

    }
}
