package com.ellario.android.viewmodel

import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel

/**
 * 框选对齐功能的 ViewModel，用于管理框选对齐相关的状态
 * 
 * 功能说明：
 * 1. 管理选中点位（selectedPointLive）
 * 2. 管理被对齐点位（beAlignedPointLive）
 * 3. 管理框选对齐模式（selectAlignModeSource）- 控制是否进入框选对齐模式
 * 4. 管理框选对齐操作（selectAlignActionSource）- 触发框选对齐操作
 * 
 * 使用方法：
 * 1. 使用 setSelectedPoint/setBeAlignedPoint 设置点位
 * 2. 使用 setSelectAlignMode 开启/关闭框选对齐模式
 * 3. 使用 triggerSelectAlignAction 触发框选对齐操作
 */
class SelectAlignVModel constructor(moduleScope: ModuleScope) : RsViewModel(moduleScope) {

    /** 框选对齐相关的状态标记 */
    var selectAlignFlag = false

    /**
     * 选中点位的 LiveData
     * 存储选中点位的 scanId
     */
    private val selectedPointSource : RsMutableLiveData<String?> by lazy { RsMutableLiveData() }
    /**
     * This exposes the same mutable instance as the private source, so callers can write to it
     * directly.
     */
    val selectedPointLive : RsMutableLiveData<String?> by lazy { selectedPointSource }

    /**
     * 被对齐点位的 LiveData
     * 存储被对齐点位的 scanId
     */
    private val beAlignedPointSource : RsMutableLiveData<String?> by lazy { RsMutableLiveData() }
    /**
     * Like selectedPointLive, this is the mutable source itself, not a read-only view.
     */
    val beAlignedPointLive : RsMutableLiveData<String?> by lazy { beAlignedPointSource }

    /**
     * 框选对齐模式的 LiveData
     * true 表示进入框选对齐模式，false 表示退出
     */
    private val selectAlignModeLive : RsMutableLiveData<Boolean?> by lazy { RsMutableLiveData() }
    /**
     * Exposed read-only; the mode changes only through setSelectAlignMode.
     */
    val selectAlignModeSource : RsLiveData<Boolean?> by lazy { selectAlignModeLive }

    /**
     * 框选对齐操作的 LiveData
     * 用于触发框选对齐操作，true 表示触发，false 表示重置
     */
    private val selectAlignActionLive : RsMutableLiveData<Boolean?> by lazy {  RsMutableLiveData() }
    val selectAlignActionSource : RsLiveData<Boolean?> by lazy { selectAlignActionLive }

    /**
     * 设置选中点位的 scanId
     * 
     * @param scanId 选中点位的扫描 ID
     */
    fun setSelectedPoint(scanId : String) {
        selectedPointSource.postValue(scanId)
    }

    /**
     * 设置被对齐点位的 scanId
     * 
     * @param scanId 被对齐点位的扫描 ID
     */
    fun setBeAlignedPoint(scanId : String) {
        beAlignedPointSource.postValue(scanId)
    }

    /**
     * 设置是否开启框选对齐的模式
     * 
     * @param bool true 表示进入框选对齐模式，false 表示退出
     */
    fun setSelectAlignMode(bool : Boolean) {
        selectAlignModeLive.postValue(bool)
    }

    /**
     * 框选对齐模式是否开启
     * 
     * @return true 表示框选对齐模式已开启，false 表示未开启
     */
    fun isSelectAlignModeOn() : Boolean {
        // Null, the state before any mode is set, counts as off.
        return selectAlignModeLive.value == true
    }

    /**
     * 触发框选对齐操作
     * 
     * 执行流程：
     * 1. 将 selectAlignActionLive 设置为 true，触发框选对齐逻辑
     * 2. 立即重置为 false
     */
    fun triggerSelectAlignAction() {
        selectAlignActionLive.postValue(true)
        // Posting false right after true leaves the action reset after every trigger, so a later
        // observer does not see a stale true.
        selectAlignActionLive.postValue(false)
    }

}
