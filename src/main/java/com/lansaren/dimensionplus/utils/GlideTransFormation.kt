/*
 * Resizes a loaded bitmap so it is at least width by height with its aspect ratio kept, drawing it
 * into a pooled bitmap. The cache key, equals and hashCode all use width, height and url, so Glide
 * keeps one cached result per size and address.
 */
package com.lansaren.dimensionplus.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Scales a cover uniformly until it covers [width] x [height] without cropping, so a
 * GyroscopeImageView (which draws its image unscaled and centred) has the overhang to shift into
 * view. The url is part of the cache key.
 */
class GlideTransFormation(private val width: Int, private val height: Int, private val url: String?) :
    BitmapTransformation() {

    /**
     * outWidth and outHeight are ignored; the size given to the constructor decides.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        if (width <= 0 || height <= 0 || toTransform.width <= 0 || toTransform.height <= 0) {
            return toTransform
        }
        // The larger ratio wins so both sides reach their target: 800x600 into 1000x500 gives
        // max(1.25, 0.83) = 1.25, so 1000x750, with 250 rows of overhang.
        val scale = maxOf(width.toFloat() / toTransform.width, height.toFloat() / toTransform.height)
        val targetWidth = Math.round(toTransform.width * scale)
        val targetHeight = Math.round(toTransform.height * scale)
        // When rounding leaves the size unchanged, the source is returned and no bitmap is taken
        // from the pool.
        if (targetWidth == toTransform.width && targetHeight == toTransform.height) {
            return toTransform
        }
        // A source without a config falls back to ARGB_8888.
        val result = pool.get(targetWidth, targetHeight, toTransform.config ?: Bitmap.Config.ARGB_8888)
        result.setHasAlpha(toTransform.hasAlpha())
        val matrix = Matrix()
        matrix.setScale(scale, scale)
        Canvas(result).drawBitmap(toTransform, matrix, Paint(Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG))
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("$ID$width:$height:$url".toByteArray(CHARSET))
    }

    override fun equals(other: Any?): Boolean =
        other is GlideTransFormation && other.width == width && other.height == height && other.url == url

    override fun hashCode(): Int = (ID + width + ":" + height + ":" + url).hashCode()

    companion object {
        private const val ID = "com.lansaren.dimensionplus.utils.GlideTransFormation:"
    }
}
