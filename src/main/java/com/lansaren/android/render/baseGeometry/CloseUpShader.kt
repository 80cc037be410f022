/*
 * Reuses the PanoLocationShader drawing, changing only the default image to the close-up icon.
 */
package com.lansaren.android.render.baseGeometry

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import com.lansaren.android.base.RsBase
import com.lansaren.android.render.R

class CloseUpShader : PanoLocationShader() {

    /**
     * Decodes the drawable on the first call and keeps it in the inherited bitmap field, so later
     * calls return the same Bitmap; the cast fails if the resource is not a BitmapDrawable.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun loadDefaultBitmap(): Bitmap? {
        if (bitmap == null) {
            val drawable =
                RsBase.instance.getApplication().resources.getDrawable(R.drawable.render_ic_closeup)
            bitmap = (drawable as BitmapDrawable).bitmap
        }

        return bitmap
    }
}
