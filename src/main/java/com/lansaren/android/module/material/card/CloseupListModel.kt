/*
 * Holds one close-up item's name, file path and scan id. Its mutable cardState is read by
 * CloseupListCard on each bind to choose which overlays and image to show.
 */
package com.lansaren.android.module.material.card

import com.calroto.android.rsadapter.IRsAdapterModel

class CloseupListModel(
    val name: String,
    val filePath: String,
    val linkScanId: String,
    var cardState: CloseupListCardState
) : IRsAdapterModel {

    enum class CloseupListCardState {
        // 已绑定
        LINK,
        // 未绑定
        NOT_LINK,
        // 选中
        CHOOSE,
        // 未选中
        NOT_CHOOSE,
        // 封面
        COVER,
        // 加载中
        LOADING,
        // 重试
        RETRY
    }

    override fun getDataStyle(): Int {
        return 687724536
    }
}
