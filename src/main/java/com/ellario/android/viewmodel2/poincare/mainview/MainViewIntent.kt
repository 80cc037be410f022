/*
 * Defines the intents the main view model accepts; every one except InitProject is an
 * argument-free singleton, and InitProject alone carries a ProjectModel.
 */
package com.ellario.android.viewmodel2.poincare.mainview

import androidx.annotation.Keep
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.structure.viewmodel.BaseIntent

@Keep
sealed class MainViewIntent : BaseIntent() {

    /**
     * 预览跳转
     */
    object OpenPreview : MainViewIntent()

    /**
     * 测量页面跳转
     */
    object OpenShoot : MainViewIntent()

    /**
     * 打开重命名弹窗
     */
    object OpenRenameView : MainViewIntent()

    /**
     * 近景跳转
     */
    object OpenCloseUp : MainViewIntent()

    /**
     *
     * 打开功能齐全页面
     *
     */
    object OpenFeature : MainViewIntent()

    /**
     *
     * 打开楼层高度校准
     *
     */
    object OpenFloorYHeight : MainViewIntent()

    /**
     *
     * 打开帮助
     *
     */
    object OpenHelp : MainViewIntent()

    /**
     * 初始化
     */
    data class InitProject(val projectModel: ProjectModel) : MainViewIntent()


}
