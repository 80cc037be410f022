/*
 * Parses the uri's shareData query parameter as JSON into an ActiveAndShareEntity and passes it,
 * with the callback name, to the fragment's activeAndShare.
 */
package com.lansaren.dimensionplus.fragments

import android.net.Uri
import com.lansaren.android.utils.JsonUtil
import com.lansaren.dimensionplus.model.ActiveAndShareEntity

private class ShareDataBlock(
    private val fragment: WebViewFragment,
    private val uri: Uri,
    private val functionName: String?
) : () -> Unit {
    override fun invoke() {
        fragment.activeAndShare(
            JsonUtil.fromJson(
                uri.getQueryParameter("shareData"),
                ActiveAndShareEntity::class.java
            ), functionName
        )
    }

}
