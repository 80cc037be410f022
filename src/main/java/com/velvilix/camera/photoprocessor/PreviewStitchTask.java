/*
 * Stitches one preview frame into a thumbnail on the thumbnail executor, loading preview
 * calibration on first use. It reports the bytes together with the mode and that mode's width, or
 * failure code 3002.
 */
package com.velvilix.camera.photoprocessor;

public class PreviewStitchTask implements Runnable {
    public final HZPhotoProcessor processor;
    public final int mode;
    public final HZPhotoProcessor.IProcessorStitchPreviewPhotoResult resultCallback;
    public final byte[] imageBytes;

    public PreviewStitchTask(HZPhotoProcessor processor, int updatePreviewPhotoMode, HZPhotoProcessor.IProcessorStitchPreviewPhotoResult resultCallback, byte[] imageBytes) {
        this.processor = processor;
        this.mode = updatePreviewPhotoMode;
        this.resultCallback = resultCallback;
        this.imageBytes = imageBytes;
    }

    @Override
    public void run() {
        // Mode 0 first sets the native preview black color; the mode also indexes previewSizes, so
        // it must be within that array's range.
        if (this.mode == 0) {
            HZPhotoProcessor.getCameraLib(this.processor).setPreviewBlackColor();
        }

        if(!HZPhotoProcessor.initCalibration(processor)) {
            this.resultCallback.onStitchPreviewPhotoFailed(3002);
            return;
        }

        byte[] previewImage = HZPhotoProcessor.getCameraLib(this.processor).stitchPreviewImage(this.imageBytes, this.mode);
        this.resultCallback.onPreviewPhotoStitched(previewImage, this.mode, HZPhotoProcessor.getPreviewSizes(this.processor)[this.mode]);
    }
}
