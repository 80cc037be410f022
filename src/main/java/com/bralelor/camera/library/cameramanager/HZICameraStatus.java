/*
 * Declares an empty camera-status interface with no methods or constants.
 */
package com.bralelor.camera.library.cameramanager;

public interface HZICameraStatus {
}
