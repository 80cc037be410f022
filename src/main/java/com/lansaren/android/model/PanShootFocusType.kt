package com.lansaren.android.model

import androidx.annotation.Keep

/**
 * 环拍对焦模式
 * type: af|mf  af 自动对焦|mf 固定焦距，默认af 自动对焦
 * mfValue : 固定焦距对焦时 固定焦距大小
 */
@Keep
data class PanShootFocusType(
    val type: String = "af",
    val mfValue: Float = 1f
)
