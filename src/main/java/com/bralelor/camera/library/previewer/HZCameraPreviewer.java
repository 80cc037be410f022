package com.bralelor.camera.library.previewer;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * OpenGL ES 2.0+ GLSurfaceView that shows the camera preview stream through the native HZGLFrameRenderer.
 *
 * Reading of the stream starts in onResume() and stops in onPause().
 */
public class HZCameraPreviewer extends GLSurfaceView {
	public HZGLFrameRenderer renderer;
	public HZIFrameCallback frameCallback;
	public HZCameraPreviewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRenderer();
	}

	/**
	 * Initialize OpenGL ES 2.0 renderer backend for GLSurfaceView.
	 *
	 * Verifies GLES 2.0 support, creates the HZGLFrameRenderer and sets the render mode
	 * to render only when requested.
	 *
	 * @return always true
	 * @throws RuntimeException if device does not support GLES 2.0 minimum
	 */
	public final boolean initRenderer() {
		final ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
		final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means 2.0.
		final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;
		if (!supportsEs2) {
			throw new RuntimeException("HZCameraPreviewer just support GLES 2.0 or later version.");
		}

		// Must come before setRenderer, because GLSurfaceView rejects a client version change once
		// a renderer is set.
		setEGLContextClientVersion(2);

		// frameCallback is still null here, since the constructor calls this before any setter.
		// setFrameCallback updates the renderer later.
		renderer = new HZGLFrameRenderer(frameCallback);
		// setRenderMode and setPreserveEGLContextOnPause below act on the GL thread that
		// setRenderer creates, so they must follow it.
		setRenderer(renderer);

		// set preview render mode
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		// make the context to be perserved
		setPreserveEGLContextOnPause(true);
		return true;
	}

	/**
	 * Start reading the preview stream in the renderer.
	 */
	public void startRenderer() {
		renderer.startReading();
	}

	/**
	 * Stop reading the preview stream in the renderer.
	 */
	public void stopRenderer() {
		renderer.stopReading();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The GL thread is paused first, then stream reading stops.
		stopRenderer();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The GL thread resumes before a read task is queued.
		startRenderer();
	}

	/**
	 * Register a callback for calibrated preview frames.
	 *
	 * @param callback receives calibrated frames
	 */
	public void setCalibratedFrameCallback(HZICalibratedFrameCallback callback) {
		// renderer is set in the constructor, so this check matters only if the field is cleared.
		if (renderer != null) {
			renderer.setCalibratedCallback(callback);
		}
	}

	/**
	 * Store the frame callback and pass it to the renderer.
	 *
	 * @param callback the frame callback
	 */
	public void setFrameCallback(HZIFrameCallback callback) {
		// Kept on the view as well as passed to the renderer.
		this.frameCallback = callback;
		if (renderer != null) {
			renderer.setFrameCallback(callback);
		}
	}
}
