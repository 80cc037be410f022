// Stand-in for the picker of com.donkingliang:ImageSelector (JitPack only, no registry serves it): only the builder
// members the app calls. The library's own picker/crop screens are not here: start() hands the choice to the
// system's gallery (or camera, for onlyTakePhoto), whose result carries no SELECT_RESULT list, so callers get no path.
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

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
            Intent intent = onlyTakePhoto ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    : new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
