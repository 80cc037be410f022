package com.bralelor.camera.library.previewer;

import com.velvilix.camera.photoprocessor.HZPhotoProcessor;

/**
 * Forwards calibrated preview frames from HZPhotoProcessor to the renderer's calibrated frame callback,
 * when both the calibrated and the frame callback are set.
 */
public class PreviewCalibrationForwarder implements HZPhotoProcessor.IProcessorCalibrationResult {
	public HZGLFrameRenderer renderer;

	@Override
	public void onPreviewCalibrated(byte[] data, int width, int height) {
		// renderer must be set before the first result, or this throws NullPointerException. The
		// frame callback is checked here but never invoked.
		if (renderer.getCalibratedCallback() != null && renderer.getFrameCallback() != null) {
			renderer.getCalibratedCallback().onFrameCalibrated(data, width,
					height);
		}
	}
}
