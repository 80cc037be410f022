/*
 * Splits a command result into separate success and failure callback interfaces, each with one
 * method.
 */
package com.bralelor.camera.library.cameramanager;

public interface HZICameraCommandResultCallback {

    public interface ISuccessCallback {

        void onSuccess(HZCameraEvent event);
    }

    public interface IFailureCallback {

        void onFailure(HZCameraEvent event, int errorCode);
    }
}
