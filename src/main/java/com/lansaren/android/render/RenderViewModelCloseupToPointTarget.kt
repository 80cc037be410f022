/*
 * Receives a loaded closeup bitmap as a Glide target, runs it through
 * BitmapUtils.createRoundedBitmap, loads the render_closeup_cover resource, and posts both with
 * path and scanModel as a PointCloseupBundle to the view model's closeupBundleLiveData before
 * calling notifyCloseupChanged. All of this runs inside the block given to postWrapped.
 */
package com.lansaren.android.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.PointCloseupBundle
import com.lansaren.android.model.ScanModel
import com.lansaren.android.postWrapped
import com.lansaren.android.utils.BitmapUtils
import com.lansaren.android.utils.dimensionPx

class RenderViewModelCloseupToPointTarget : SimpleTarget<Bitmap>() {
    /**
     * Read only when a load succeeds, so all four lateinit fields must be assigned before then or
     * access throws UninitializedPropertyAccessException.
     */
    lateinit var path: String
    lateinit var scanModel: ScanModel
    lateinit var context: Context
    lateinit var viewModel: RenderViewModel

    override fun onResourceReady(closeupBitmap: Bitmap, transition: Transition<in Bitmap>?) {
        postWrapped {
            val circinate = BitmapUtils.createRoundedBitmap(closeupBitmap, 22.dimensionPx, 22.dimensionPx)
            val morphing =
                    BitmapUtils.loadBitmapResource(context, R.drawable.render_closeup_cover)
            viewModel.apply {
                closeupBundleLiveData.postValue(
                        PointCloseupBundle(
                                path,
                                scanModel,
                                morphing,
                                circinate
                        )
                )
                notifyCloseupChanged()
            }
        }
    }

    /**
     * On failure no bundle is posted and notifyCloseupChanged is not called, so
     * closeupBundleLiveData keeps whatever value it held and only a log line is written.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        RsLog.logDefault("closeup closeupBitmap is null")
    }
}
