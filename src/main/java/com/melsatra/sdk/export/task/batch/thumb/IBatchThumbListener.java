/*
 * Export listener told of each saved thumbnail: requested time, rendered time and file name.
 */
package com.melsatra.sdk.export.task.batch.thumb;

import com.melsatra.sdk.export.IExportListener;

public interface IBatchThumbListener extends IExportListener {

    void onNext(long startTime, long frameTime, String filePath);

}
