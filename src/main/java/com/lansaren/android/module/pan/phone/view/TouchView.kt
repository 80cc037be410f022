/*
 * A plain View with no drawing or touch logic of its own that only holds an Int-keyed map of Views
 * for other code to fill.
 */
package com.lansaren.android.module.pan.phone.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

class TouchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var childViews: MutableMap<Int, View> = mutableMapOf()
}
