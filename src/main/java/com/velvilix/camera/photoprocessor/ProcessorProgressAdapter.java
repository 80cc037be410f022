/*
 * Lets a ProgressThread poll the native unpack progress, returning 0 when there is no library.
 * Each value is republished to the setup delegate as a kProgress event with error code 0 and the
 * bound device id.
 */
package com.velvilix.camera.photoprocessor;

import com.velvilix.camera.basic.helper.tools.ProgressThread;

public class ProcessorProgressAdapter implements ProgressThread.ProgressSource {
    public final HZPhotoProcessor processor;

    public ProcessorProgressAdapter(HZPhotoProcessor processor) {
        this.processor = processor;
    }

    @Override
    public int getProgress() {
        if (HZPhotoProcessor.getCameraLib(this.processor) != null) {
            return HZPhotoProcessor.getCameraLib(this.processor).getUnpackProgress();
        }
        return 0;
    }

    @Override
    public void onProgress(int progress) {
        HZPhotoProcessor.dispatchSetupResult(
                this.processor, HZPhotoProcessor.SetupState.kProgress,
                HZPhotoProcessor.getDeviceId(this.processor),
                0,
                null, progress);
    }
}
