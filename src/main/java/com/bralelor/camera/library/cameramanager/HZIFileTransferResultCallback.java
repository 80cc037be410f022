package com.bralelor.camera.library.cameramanager;

/**
 * Result of a file transfer command, with its progress in percent on the way.
 */
public interface HZIFileTransferResultCallback extends HZICommandCommonResultCallback {

    void onProgress(int percent);
}
