/*
 * Mirrors PlySettingModel's fields: starting density and point scale, plus change callbacks.
 */
package com.lansaren.android.structure.viewmodel.model

class PlySettingModelConfig {
    var density: Int = 100
    var pointScale: Int = 50

    /// 密度改变回调
    var onDensityChange: (Int) -> Unit = {}

    /// 大小改变回调
    var onPointScaleChange: (Int) -> Unit = {}
}
