/*
 * Runnable queued by HZGLFrameRenderer.startReading; when it runs, it fetches the RTSP URL from
 * CameraHost and starts native stream reading.
 */
package com.bralelor.camera.library.previewer;

import com.bralelor.camera.library.connection.CameraHost;

public class ReadStreamTask implements Runnable {
	public final HZGLFrameRenderer renderer;

	public ReadStreamTask(HZGLFrameRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public void run() {
		final String rtspUrl = CameraHost.getInstance().getRtspUrl();
		renderer.nativeStartReadStream(rtspUrl);
	}
}
