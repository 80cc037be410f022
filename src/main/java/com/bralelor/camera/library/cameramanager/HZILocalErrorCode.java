/*
 * Declares an empty interface with no error-code constants in it.
 */
package com.bralelor.camera.library.cameramanager;

public interface HZILocalErrorCode {
}
