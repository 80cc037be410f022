package com.lansaren.android.ui.view

import android.content.Context
import android.util.AttributeSet

/**
 * RangeSeekBar laid out top to bottom: progress 0 is the top end of the track, 1 the bottom end.
 */
class VerticalRangeSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : RangeSeekBar(context, attrs) {

    override val isVertical: Boolean
        get() = true
}
