/*
 * Dims the screen while a shot is in progress. When the model becomes available it observes the
 * CommonShootVModel's shootAction and finishAction. On a start it turns auto brightness off and
 * sets brightness to 0. On a finish it restores the saved level and auto mode. The start observer
 * writes two fields that the finish observer reads, and both steps are skipped without permission
 * to write system settings.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.ScreenUtils

/**
 * 屏幕亮度控制的 ViewModel，用于管理拍照时屏幕亮度的调整和恢复
 * 
 * 功能说明：
 * 1. 监听拍照状态，在拍照时自动关闭自动亮度并将屏幕亮度设置为最低
 * 2. 拍照结束后恢复原来的亮度设置
 * 3. 需要 WRITE_SETTINGS 权限，没有权限时不调整亮度
 */
class ScreenBrightnessVModel constructor(moduleScope: ModuleScope) : RsViewModel(moduleScope) {

    /** 保存的原始亮度值，用于拍照结束后恢复 */
    private var savedBrightness = -1
    
    /** 保存的自动亮度状态，用于拍照结束后恢复 */
    private var savedAutoBrightness = false

    /**
     * The factory is built from this model and the store comes from this model's storeByLazy, so a
     * CommonShootVModel created here gets this model's module scope and is bound to the same
     * store.
     */
    private val commonShootVModelLazy =
        ViewModelLazy(CommonShootVModel::class, { storeByLazy().value }, {
            RenderViewModelFactory(this)
        })

    val commonShootVModel by commonShootVModelLazy

    /**
     * 初始化屏幕亮度控制，目前仅输出日志
     */
    fun initScreenBrightness() {
        RsLog.logDefault("screen initScreenBrightness")
    }

    /**
     * ViewModel 可用后的初始化回调
     * 
     * 功能说明：
     * 1. 监听 CommonShootVModel 的 shootActionLive() 拍照开始事件，在拍照时设置屏幕亮度为最低
     * 2. 监听 CommonShootVModel 的 finishActionLive() 拍照结束事件，在拍照结束时恢复原来的亮度
     * 
     * 实现要点：
     * - 在拍照开始时：关闭自动亮度 → 保存原始亮度 → 设置亮度为最低
     * - 在拍照结束时：恢复原始亮度 → 恢复自动亮度设置
     */
    override fun onViewModelAvailable() {
        super.onViewModelAvailable()

        // 监听 shootActionLive() (拍照开始) 事件，用于设置屏幕亮度为最低
        commonShootVModel.shootAction.observeForever { action ->
            if (action.action) {
                RsLog.logDefault("screen 开始拍摄")
                // 拍照开始时,设置屏幕亮度为最低
                val application = RsBase
                // 检查是否有 WRITE_SETTINGS 权限，没有权限则跳过
                val canWriteSettings = ScreenUtils.canWriteSettings(application.getApplication())
                // Without permission nothing is saved, so savedBrightness keeps its previous
                // value, which is -1 until a permitted start.
                if (canWriteSettings) {
                    // 保存原来的亮度
                    savedAutoBrightness = ScreenUtils.isAutoBrightnessEnabled(application.getApplication())
                    // The auto flag is read before auto mode is turned off, so the finish step
                    // knows whether to turn it back on.
                    if (savedAutoBrightness) {
                        ScreenUtils.closeAutoScreenBrightness(application.getApplication())
                    }
                    // The level is read before 0 is written, so the saved value is never the
                    // dimmed one.
                    savedBrightness = ScreenUtils.getScreenBrightness(application.getApplication())
                    ScreenUtils.setScreenBrightness(application.getApplication(), 0)
                }
            }
        }

        // 监听 finishActionLive() (拍照结束) 事件，用于恢复屏幕亮度
        commonShootVModel.finishAction.observeForever { action ->
            if (action != null) {
                // 拍照结束时恢复屏幕原来的亮度
                RsLog.logDefault("screen 结束拍摄")
                val application = RsBase
                if (ScreenUtils.canWriteSettings(application.getApplication())) {
                    // -1 means no start step has saved a level yet, and in that case no brightness
                    // is written.
                    if (savedBrightness != -1) {
                        // 如果有保存原来的亮度，恢复
                        ScreenUtils.setScreenBrightness(application.getApplication(), savedBrightness)
                    }
                    // Auto mode is reopened after the manual level is written. Neither saved value
                    // is reset here, so another finish without a new start restores the same
                    // values again.
                    if (savedAutoBrightness) {
                        // 如果原来是自动亮度，恢复
                        ScreenUtils.openAutoScreenBrightness(application.getApplication())
                    }
                }
            }
        }
    }
}
