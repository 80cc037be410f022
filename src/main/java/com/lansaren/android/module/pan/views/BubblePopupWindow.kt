package com.lansaren.android.module.pan.views

import com.lansaren.android.widget.RsPopupWindow

/**
 * The constructor is protected, so only subclasses can create instances.
 */
class BubblePopupWindow protected constructor() : RsPopupWindow(null) {

    enum class Direction {
        LEFT, RIGHT, TOP, BOTTOM
    }

}
