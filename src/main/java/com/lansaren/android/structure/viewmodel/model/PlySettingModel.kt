package com.lansaren.android.structure.viewmodel.model

/// 模型查看器 PLY 参数调整弹窗 Model
class PlySettingModel {
    /**
     * Defaults are density 100 and pointScale 50; callbacks receive the new Int.
     */
    var density: Int = 100
    var pointScale: Int = 50

    /// 密度值改变回调
    var onDensityChange: (Int) -> Unit = {}

    /// 尺寸大小值改变回调
    var onPointScaleChange: (Int) -> Unit = {}
}
