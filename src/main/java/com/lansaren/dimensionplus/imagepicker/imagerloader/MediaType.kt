/*
 * Holds the integer codes that AlbumMediaLoader.newInstance accepts (1 image, 2 camera, 3 video)
 * and provides MIME prefix checks.
 */
package com.lansaren.dimensionplus.imagepicker.imagerloader

object MediaType {
    const val imageType = 1
    const val cameraType = 2
    const val videoType = 3
    /**
     * Prefix match, so "image/png" returns true and so does any string that begins with "image".
     */
    fun isImageMimeType(mimeType: String): Boolean {
        return mimeType.startsWith("image")
    }

    fun isVideoMimeType(mimeType: String): Boolean {
        return mimeType.startsWith("video")
    }

    fun getImageType():Int{
        return imageType
    }
    fun getVideoType():Int{
        return videoType
    }
    fun getCameraType():Int{
        return cameraType
    }
}
