package com.lansaren.dimensionplus.utils

import android.text.TextPaint
import android.text.style.ClickableSpan

/**
 * A clickable span drawn without the underline; the link colour comes from a colour span set on
 * the same range. Subclasses give onClick.
 */
abstract class NoLineCllikcSpan : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
    }
}
