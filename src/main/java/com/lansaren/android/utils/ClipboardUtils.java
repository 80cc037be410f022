/*
 * Puts plain text on the system clipboard through a static helper; the class itself cannot be
 * instantiated.
 */
package com.lansaren.android.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {

    public ClipboardUtils() {
        // The public constructor always throws, so only the static method can be used.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 复制内容到剪切板
     */
    public static void copyToClipboard(Context context, CharSequence data) {
        // The new clip, labeled "text", replaces whatever primary clip the clipboard held before.
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", data);
        clipboardManager.setPrimaryClip(clipData);
    }
}
