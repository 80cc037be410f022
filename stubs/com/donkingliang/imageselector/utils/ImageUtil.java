// Stand-in for com.donkingliang:ImageSelector's ImageUtil (JitPack only, no registry serves it): only the
// member the app calls (mine/info/AvatarCropActivity, as the minified e(context)).
package com.donkingliang.imageselector.utils;

import android.content.Context;

import java.io.File;

public class ImageUtil {

    /**
     * Folder the picker keeps its cropped images in: "image_select" under the external cache
     * directory, or under the internal one when no external storage is available.
     */
    public static String getImageCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getPath() + File.separator + "image_select";
    }
}
