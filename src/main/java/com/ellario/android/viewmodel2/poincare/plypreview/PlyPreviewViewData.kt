/*
 * Keeps the point cloud preview settings: a Y range as two progress values, edge enhancement and
 * render blend switches, and a display dimension. Each setter calls update() only when the value
 * actually changes.
 */
package com.ellario.android.viewmodel2.poincare.plypreview

import com.lansaren.android.structure.viewmodel.BaseViewData

class PlyPreviewViewData : BaseViewData() {


    /**
     *
     * 最小高度
     *
     */
    var minYProgress: Float = 0.0F
        set(value) {
            // Floats compare by IEEE rules: -0.0F over 0.0F is no change, while NaN never equals
            // itself and calls update() on every assignment.
            val isChange = value != field
            field = value
            if (isChange) {
                update()
            }
        }

    /**
     *
     * 最大高度
     *
     */
    var maxYProgress: Float = 1.0F
        set(value) {
            // Nothing clamps or orders the pair, so a maxYProgress below minYProgress is stored as
            // given.
            val isChange = value != field
            field = value
            if (isChange) {
                update()
            }
        }


    /**
     *
     * 是否开启边缘增强
     *
     */
    var isEdgeEnhancement: Boolean = false
        set(value) {
            val isChange = value != field
            field = value
            if (isChange) {
                update()
            }
        }


    /**
     *
     * 是否开启渲染混合模式
     *
     */
    var isRenderBlend: Boolean = true
        set(value) {
            val isChange = value != field
            field = value
            if (isChange) {
                update()
            }
        }

    /**
     *
     * 显示Ply的维度
     *
     */
    var displayDimension: Int = 2
    set(value) {
        val isChange = value != field
        field = value
        if (isChange) {
            update()
        }
    }


}
