package com.bralelor.camera.library.previewer;

/**
 * Callback receiving a calibrated preview frame.
 */
public interface HZICalibratedFrameCallback {
	/**
	 * data, width and height come unchanged from HZPhotoProcessor through
	 * PreviewCalibrationForwarder.
	 */
	void onFrameCalibrated(byte[] data, int width, int height);
}
