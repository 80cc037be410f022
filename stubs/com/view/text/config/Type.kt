// Stand-in for ChinaLike TagTextView (com.github.ChinaLike:TagTextView, JitPack only, no registry serves it): the tag kinds.
package com.view.text.config

enum class Type {
    TEXT, IMAGE, TEXT_IMAGE, URL
}
