package com.bralelor.camera.library.cameramanager;

/**
 * Success and failure of one camera command.
 */
public interface HZICommandCommonResultCallback extends HZICameraCommandResultCallback.ISuccessCallback,
        HZICameraCommandResultCallback.IFailureCallback {
}
