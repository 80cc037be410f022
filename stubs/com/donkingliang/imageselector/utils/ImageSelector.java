// Stand-in for the picker of com.donkingliang:ImageSelector (JitPack only, no registry serves it): only the builder
// members the app calls. start() opens the library's picker screen (its stand-in ImageSelectorActivity), which
// answers the caller with the chosen image's path in the SELECT_RESULT list.
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

import com.donkingliang.imageselector.ImageSelectorActivity;

public class ImageSelector {
    /** result extra: ArrayList<String> of the chosen local paths */
    public static final String SELECT_RESULT = "select_result";
    /** result extra: true when the image was taken with the camera */
    public static final String IS_CAMERA_IMAGE = "is_camera_image";

    public static ImageSelectorBuilder builder() {
        return new ImageSelectorBuilder();
    }

    public static class ImageSelectorBuilder {
        private boolean useCamera = true;
        private boolean onlyTakePhoto = false;
        private boolean single = false;
        private boolean crop = false;
        private boolean canPreview = true;
        private float cropRatio = 1f;

        public ImageSelectorBuilder useCamera(boolean useCamera) { this.useCamera = useCamera; return this; }

        public ImageSelectorBuilder onlyTakePhoto(boolean onlyTakePhoto) { this.onlyTakePhoto = onlyTakePhoto; return this; }

        public ImageSelectorBuilder setSingle(boolean single) { this.single = single; return this; }

        public ImageSelectorBuilder setCrop(boolean crop) { this.crop = crop; return this; }

        public ImageSelectorBuilder canPreview(boolean canPreview) { this.canPreview = canPreview; return this; }

        public ImageSelectorBuilder setCropRatio(float ratio) { this.cropRatio = ratio; return this; }

        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, ImageSelectorActivity.class).putExtra(ImageSelectorActivity.ONLY_TAKE_PHOTO, onlyTakePhoto);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
