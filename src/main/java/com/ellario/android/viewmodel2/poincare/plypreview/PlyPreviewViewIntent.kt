package com.ellario.android.viewmodel2.poincare.plypreview

import androidx.annotation.Keep
import com.lansaren.android.structure.viewmodel.BaseIntent

@Keep
sealed class PlyPreviewViewIntent : BaseIntent() {

    /**
     * A singleton with no payload, unlike the PC* intents, which carry the new value.
     */
    object ShowShootPage : PlyPreviewViewIntent()


    /**
     *
     * 点云Y轴范围修改
     *
     * @param minYProgress
     * @param maxYProgress
     * @constructor
     */
    data class PCYRangeChange(val minYProgress: Float, val maxYProgress: Float) :
        PlyPreviewViewIntent()

    /**
     *
     * 边缘增强 开关值修改
     *
     * @param edl
     * @constructor
     */
    data class PCEdgeEnhancementChange(val edl: Boolean) : PlyPreviewViewIntent()


    /**
     *
     * 渲染混合模式 开关值修改
     *
     * @param renderBlend
     * @constructor
     */
    data class PCRenderBlendChange(val renderBlend: Boolean) : PlyPreviewViewIntent()


    /**
     *
     * 显示点云维度变更
     *
     * @param displayDimension
     * @constructor
     */
    data class PCDisplayDimensionChange(val displayDimension: Int) : PlyPreviewViewIntent()


}
