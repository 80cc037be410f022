/*
 * Empty callback type; PreviewCalibrationForwarder forwards frames only while one is set.
 */
package com.bralelor.camera.library.previewer;

public interface HZIFrameCallback {
}
