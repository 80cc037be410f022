/*
 * Receives a screenshot's size and thumbnail, and returns a Bitmap.
 */
package com.calroto.android.commonutils.callback

import android.graphics.Bitmap

interface ScreenShootCallback {

    fun onScreenShoot(fileSize: String, fileThumb: Bitmap?): Bitmap?
}
