package com.lansaren.android.render.feature

import android.graphics.Color

/**
 * 某个文本坐标刻度
 */
data class CoordText(var text : String, var location : Float, var textColor: Int = Color.WHITE)
