package com.lansaren.android.render.utils

object GestureHelper {
    @JvmStatic
    var dragging = false
    @JvmStatic
    var rotating = false
    @JvmStatic
    var zooming = false
    @JvmStatic
    var scrolling = false
    @JvmStatic
    var velocity = 0f
}
