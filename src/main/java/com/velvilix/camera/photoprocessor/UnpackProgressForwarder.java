/*
 * Adapts a StitchTask to ProgressCallback, passing each progress value unchanged to
 * target.reportProgress; the target must be non-null or onProgress throws.
 */
package com.velvilix.camera.photoprocessor;

import com.bralelor.camera.library.processing.ProgressCallback;

public class UnpackProgressForwarder implements ProgressCallback {

    public final HZPhotoProcessor.StitchTask target;

    public UnpackProgressForwarder(HZPhotoProcessor.StitchTask target) {
        this.target = target;
    }

    @Override
    public void onProgress(int progress) {
        target.reportProgress(progress);
    }
}
