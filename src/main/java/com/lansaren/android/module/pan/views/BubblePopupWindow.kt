/*
 * RsPopupWindow subclass with a protected constructor and four side directions.
 */
package com.lansaren.android.module.pan.views

import android.content.Context
import com.lansaren.android.widget.RsPopupWindow

class BubblePopupWindow protected constructor(context: Context) : RsPopupWindow(context) {

    enum class Direction {
        LEFT, RIGHT, TOP, BOTTOM
    }

}
