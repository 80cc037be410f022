/*
 * Extends the export listener with progress and file-size callbacks, each taking an int handler
 * argument.
 */
package com.melsatra.sdk.export.task.single;

import com.melsatra.sdk.export.IExportListener;

public interface ISingleExportListener extends IExportListener {

	void onProgress(int handler, float progress);

	void onFileSizeChanged(int handler, String url, long fileSize);

}
