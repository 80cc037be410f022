package com.calroto.android.mediapicker

import android.content.Context
import android.net.Uri
import com.calroto.android.commonutils.FileUtils

object Utils {

    /**
     * Local file path of a picked image uri; "" when there is no uri.
     */
    fun getRealImagePathFromUri(context: Context, uri: Uri?): String {
        uri ?: return ""
        return FileUtils.getPath(context, uri)
    }
}
