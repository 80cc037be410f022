/*
 * Holds live data for the direct-connect begin and end signals and the floor-change tip show and
 * click events. Each has a post method that publishes into it, and the direct-connect ones are
 * exposed read-only.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel

class GaloisDigVModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {
    private val directConnectBeginAction by lazy { RsMutableLiveData<Boolean>() }
    val directConnectBeginActionData: RsLiveData<Boolean> by lazy { directConnectBeginAction }

    private val directConnectEndAction by lazy { RsMutableLiveData<Int>() }
    val directConnectEndActionData: RsLiveData<Int> by lazy { directConnectEndAction }

    // 显示楼层切换提示
    val floorChangeTipShow by lazy { RsMutableLiveData<String>() }

    // 点击楼层切换提示 pair(scanId, floorIndex)
    val floorChangeTipClick by lazy { RsMutableLiveData<Pair<String,Int>>() }

    /**
     * Posts true then false back to back, so the value settles at false after each begin signal.
     */
    fun pulseDirectConnectBegin() {
        directConnectBeginAction.postValue( true )
        directConnectBeginAction.postValue( false )
    }

    fun postDirectConnectEnd(type : Int) {
        directConnectEndAction.postValue(type)
    }

    /**
     * scanId comes first and floorIndex second in the Pair, the order observers of
     * floorChangeTipClick read.
     */
    fun postFloorChangeTipClick(scanId: String, floorIndex: Int) {
        floorChangeTipClick.postValue(Pair(scanId, floorIndex))
    }

    fun postFloorChangeTipShow(scanId: String) {
        floorChangeTipShow.postValue(scanId)
    }
}
