// Stand-in for ChinaLike TagTextView (com.github.ChinaLike:TagTextView, JitPack only, no registry serves it):
// the style of one tag (only the members the app sets).
package com.view.text.config

import android.graphics.Color
import android.graphics.drawable.GradientDrawable

data class TagConfig(val type: Type) {
    /** tag text, for [Type.TEXT] */
    var text: String = ""
    /** text size in px; null keeps the TextView's size */
    var textSize: Float? = null
    var textColor: Int = Color.WHITE
    var align: Align = Align.CENTER
    var strokeWidth: Int = 0
    var strokeColor: Int = Color.GRAY
    /** character index in the text where the tag goes */
    var position: Int = 0
    var leftPadding: Int = 0
    var rightPadding: Int = 0
    var topPadding: Int = 0
    var bottomPadding: Int = 0
    var radius: Float? = null
    var backgroundColor: Int = Color.GRAY
    var gradientOrientation: GradientDrawable.Orientation = GradientDrawable.Orientation.LEFT_RIGHT
}
