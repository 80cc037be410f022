/*
 * Glide target that takes a loaded closeup bitmap and rounds its corners. It pairs the result with
 * the render_closeup_cover drawable and hands both to the view model's closeupShootResultHolder as
 * a PointCloseupBundle, along with the path and scan model it was built with. It then asks the
 * view model for a redraw. The bitmap work and both view-model calls run inside the block given to
 * postWrapped. A failed load only logs a message and posts nothing, so the holder keeps whatever
 * value it had.
 */
package com.ellario.android.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.PointCloseupBundle
import com.lansaren.android.model.ScanModel
import com.lansaren.android.postWrapped
import com.lansaren.android.render.R
import com.lansaren.android.utils.BitmapUtils
import com.lansaren.android.utils.dp

internal class RenderCloseupTarget(private val context: Context,
                                   private val viewModel: RenderViewModelForFlutter,
                                   private val path: String,
                                   private val scanModel: ScanModel,
                                   width: Int,
                                   height: Int) : SimpleTarget<Bitmap>(width, height) {
    override fun onResourceReady(closeupBitmap: Bitmap,
                                 transition: Transition<in Bitmap>?) {
        postWrapped {
            //这里需要将图片设置成圆角
            val roundBitmap = BitmapUtils.createRoundedBitmap(
                closeupBitmap,
                22.dp,
                22.dp
            )
            val coverBitmap = BitmapUtils.loadBitmapResource(
                context,
                R.drawable.render_closeup_cover
            )
            viewModel.closeupShootResultHolder.postValue(
                PointCloseupBundle(
                    path,
                    scanModel,
                    coverBitmap,
                    roundBitmap
                )
            )
            // Called after the bundle is posted, so each delivered closeup is followed by a render
            // request.
            viewModel.requestRender()
        }
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        //加载bitmap失败
        RsLog.logDefault("closeup closeupBitmap is null")
    }
}
