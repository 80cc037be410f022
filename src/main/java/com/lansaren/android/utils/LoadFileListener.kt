/*
 * Adapts Glide's drawable request listener to two optional callbacks, logging the exception on
 * failure before calling the failure callback.
 */
package com.lansaren.android.utils

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.lansaren.android.log.RsLog

class LoadFileListener:RequestListener<Drawable> {
    /**
     * 加载成功
     */
    var onSuccess: (() -> Unit)? = null

    /**
     * 加载失败
     */
    var onFailure: (() -> Unit)? = null

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        onSuccess?.invoke()
        // Returning false lets Glide go on to set the resource on the target.
        return false
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        RsLog.logDefault("Glide加载异常$e")
        onFailure?.invoke()
        // Returning false lets Glide carry out its usual failure handling, such as showing an
        // error drawable.
        return false
    }

}
