// Stand-in for ChinaLike TagTextView (com.github.ChinaLike:TagTextView, JitPack only, no registry serves it): how a tag sits on the text line.
package com.view.text.config

enum class Align {
    /** the tag's bottom on the text baseline */
    BASELINE,
    /** the tag centred on the text */
    CENTER,
    /** the tag's bottom at the line bottom */
    BOTTOM
}
