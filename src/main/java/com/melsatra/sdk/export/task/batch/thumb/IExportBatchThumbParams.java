/*
 * Settings for a batch thumbnail run: output size and folder, time range and step, frame
 * selection, decoder and source choices, and the handler for exporter state callbacks.
 */
package com.melsatra.sdk.export.task.batch.thumb;

import android.os.Handler;

public interface IExportBatchThumbParams {

    Handler getHandler();

    void setHandler(Handler handler);

    int getWidth();

    void setWidth(int width);

    int getHeight();

    void setHeight(int height);

    int getRenderModelType();

    void setRenderModelType(int renderModelType);

    /**
     * Start and end times outside 0 to the video duration fall back to 0 and to the full duration.
     */
    long getStartTime();

    void setStartTime(long startTime);

    /**
     * Joined directly with file names, so the folder must end with a separator.
     */
    String getFolder();

    void setFolder(String folder);

    boolean isUseLrvUrlsIfAvailable();

    void setUseLrvUrlsIfAvailable(boolean useLrvUrlsIfAvailable);

    boolean isUseSoftwareDecoder();

    void setUseSoftwareDecoder(boolean useSoftwareDecoder);

    int getFrameType();

    void setFrameType(int frameType);

    int getFrameInterval();

    void setFrameInterval(int frameInterval);

    long getTimeInterval();

    void setTimeInterval(long timeInterval);

    long getEndTime();

    void setEndTime(long endTime);

    boolean useOriginalOutput();

    void setUseOriginalOutput(boolean useOriginalOutput);

}
