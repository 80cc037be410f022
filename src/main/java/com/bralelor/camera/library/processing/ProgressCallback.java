package com.bralelor.camera.library.processing;

/**
 * Callback interface for reporting progress during long-running operations such as stitching.
 */
public interface ProgressCallback {
    /**
     * Called when progress updates during an operation.
     *
     * @param progress progress value
     */
    void onProgress(int progress);
}
