/*
 * Extends the common command result callback with a timeout notification carrying the event.
 */
package com.bralelor.camera.library.cameramanager;

public interface HZICommandWithTimeoutResultCallback extends HZICommandCommonResultCallback {

    void onTimeout(HZCameraEvent event);
}
