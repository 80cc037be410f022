/*
 * Runs on processorQueue for one calibratePreview call. It corrects the frame with the native
 * preview correction started there, then passes the result and the stored calibration width and
 * height to the callback, and finally frees its calibration slot.
 */
package com.velvilix.camera.photoprocessor;

public class CalibrationTask implements Runnable {
    public final byte[] imageBytes;
    public final HZPhotoProcessor.IProcessorCalibrationResult resultCallback;
    public final HZPhotoProcessor processor;

    public CalibrationTask(HZPhotoProcessor processor, byte[] preloadPreviewData, HZPhotoProcessor.IProcessorCalibrationResult result) {
        this.processor = processor;
        this.imageBytes = preloadPreviewData;
        this.resultCallback = result;
    }

    @Override
    public void run() {
        byte[] previewImage = HZPhotoProcessor.getCameraLib(this.processor).correctPreviewProcess(this.imageBytes);
        this.resultCallback.onPreviewCalibrated(
                previewImage,
                HZPhotoProcessor.getCalibrationInfo(this.processor).width,
                HZPhotoProcessor.getCalibrationInfo(this.processor).height
        );
        // Runs only after the callback returns, so a frame still counts toward the limit of 3
        // until its result has been delivered.
        HZPhotoProcessor.decrementCalibrationAttempts(this.processor);
    }
}
