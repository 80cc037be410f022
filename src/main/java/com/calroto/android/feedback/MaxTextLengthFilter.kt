package com.calroto.android.feedback

import android.text.InputFilter
import android.text.Spanned

/**
 * Keeps the text at most maxLength characters long, like InputFilter.LengthFilter, and tells the
 * listener whenever input had to be cut or dropped.
 */
class MaxTextLengthFilter(private val maxLength: Int, private val listener: OnOverListener?) : InputFilter {

    interface OnOverListener {
        fun onOverLength()
    }

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val keep = maxLength - (dest.length - (dend - dstart))
        if (keep >= end - start) {
            // Everything fits: keep the input as it is.
            return null
        }
        listener?.onOverLength()
        if (keep <= 0) {
            return ""
        }
        var cut = start + keep
        // Don't split a surrogate pair.
        if (Character.isHighSurrogate(source[cut - 1])) {
            cut--
            if (cut == start) {
                return ""
            }
        }
        return source.subSequence(start, cut)
    }
}
