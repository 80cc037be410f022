/*
 * Glide target that puts a loaded bitmap into the fragment's ivCover view and centers it in a
 * container of the given size, shifted by the given offsets, by translating the view's image
 * matrix.
 */
package com.lansaren.dimensionplus.fragments

import android.graphics.Bitmap
import android.graphics.Matrix
import android.widget.ImageView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.lansaren.dimensionplus.R

internal class CoverImageTarget(
    private val fragment: WebViewFragment,
    private val containerWidth: Int,
    private val offsetX: Float,
    private val containerHeight: Int,
    private val offsetY: Float
) : SimpleTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // Returns without touching anything if the fragment has no view or no ivCover when the
        // load finishes; only then is requireView used for the real lookup.
        fragment.view?.findViewById<ImageView>(R.id.ivCover) ?: return
        val coverImageView = fragment.requireView().findViewById<ImageView>(R.id.ivCover)
        coverImageView.setImageBitmap(resource)
        val imageMatrix = Matrix(coverImageView.imageMatrix)
        val bitmapWidth = resource.width
        val bitmapHeight = resource.height
        // Each axis takes half the spare space, rounded by toInt, then adds its offset; for
        // example, container 1000, bitmap 600 and offsetX 10 give (0.5 + 200).toInt() = 200, plus
        // 10 = 210, and a bitmap wider than the container gives a negative shift.
        imageMatrix.setTranslate(
            (0.5f + 0.5f * (containerWidth - bitmapWidth)).toInt() + offsetX,
            (0.5f + 0.5f * (containerHeight - bitmapHeight)).toInt() + offsetY
        )
        coverImageView.imageMatrix = imageMatrix
    }
}
