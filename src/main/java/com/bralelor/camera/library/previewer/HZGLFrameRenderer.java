/*
 * Runs the camera preview: the GLSurfaceView callbacks pass surface creation, resize and draw to
 * native GLES calls. startReading queues a ReadStreamTask on one TaskExecutor, created on first
 * use, to start native stream reading, and stopReading clears that queue and stops the native
 * stream. Frame and calibrated callbacks are kept here so other classes can fetch them.
 */
package com.bralelor.camera.library.previewer;

import android.opengl.GLSurfaceView;

import com.bralelor.camera.library.util.StringBuilderUtil;
import com.velvilix.camera.basic.helper.tools.TaskExecutor;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL ES renderer for the camera preview stream.
 *
 * Rendering is done by native code; stream reading runs as a task on a TaskExecutor.
 */
public class HZGLFrameRenderer implements GLSurfaceView.Renderer {

	public HZIFrameCallback frameCallback;
	public TaskExecutor readTask;

	public final native void nativeGLESInit(float w);
	public final native void nativeGLESRender();
	public final native void nativeGLESResize(int width, int height);
	public final native void nativeStartReadStream(String rtspUrl);
	public final native void nativeStopReadStream();

	public HZICalibratedFrameCallback calibratedCallback;

	/**
	 * These package-private getters let PreviewCalibrationForwarder check that both callbacks are
	 * set before it forwards a calibrated frame.
	 */
	HZICalibratedFrameCallback getCalibratedCallback() {
		return calibratedCallback;
	}

	public void setCalibratedCallback(HZICalibratedFrameCallback calibratedCallback) {
		this.calibratedCallback = calibratedCallback;
	}

	HZIFrameCallback getFrameCallback() {
		return frameCallback;
	}

	/**
	 * The callback may be null: HZCameraPreviewer builds the renderer inside its own constructor,
	 * before its frameCallback field is set, so setFrameCallback supplies the callback later.
	 */
	public HZGLFrameRenderer(HZIFrameCallback callback) {
		frameCallback = callback;
	}

	public void initGles() {
		nativeGLESInit(3.0f);
	}

	public void setFrameCallback(HZIFrameCallback callback) {
		this.frameCallback = callback;
	}

	// Queues a stream read task unless one is already pending
	synchronized public void startReading() {
		// stopReading keeps this executor, so each later start reuses it.
		if (readTask == null) {
			readTask = new TaskExecutor("HZPreviewer");
		}
		if (readTask.getQueueSize() >= 1) {
			return;
		}
		readTask.execute(new ReadStreamTask(this));
	}

	synchronized public void stopReading() {
		if (readTask != null) {
			StringBuilderUtil.create("Cancel task: ").append(readTask.getQueueSize()).toString();
			readTask.clearQueue();
		}
		// This runs even when no executor exists, so a stop before any start still reaches the
		// native code.
		nativeStopReadStream();
	}

	@Override
	public void onDrawFrame(GL10 pGL10) {
		nativeGLESRender();
	}

	@Override
	public void onSurfaceChanged(GL10 pGL10, int viewportWidth, int viewportHeight) {
		nativeGLESResize(viewportWidth, viewportHeight);
	}

	@Override
	public void onSurfaceCreated(GL10 pGL10, EGLConfig pEGLConfig) {
		// Native setup runs on every surface creation, before any resize or draw.
		initGles();
	}
}
