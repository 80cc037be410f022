package com.lansaren.dimensionplus.utils

import android.content.ClipboardManager
import android.content.Context

/**
 * Copies text to the system clipboard and reads it back.
 */
object ClipboardUtils {

    @JvmStatic
    fun copyText(context: Context, text: CharSequence?) {
        com.lansaren.android.utils.ClipboardUtils.copyToClipboard(context, text ?: "")
    }

    /**
     * The text of the first item of the primary clip, or null when the clipboard is empty.
     */
    @JvmStatic
    fun getText(context: Context): String? {
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = clipboardManager.primaryClip ?: return null
        if (clip.itemCount == 0) {
            return null
        }
        return clip.getItemAt(0).coerceToText(context)?.toString()
    }
}
