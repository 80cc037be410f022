/*
 * Declares the thumbnail size and whether low-resolution (LRV) URLs should be preferred when
 * available.
 */
package com.melsatra.sdk.export.task.batch.progress;

public interface IExportProgressThumbParams {

    int getWidth();

    void setWidth(int width);

    int getHeight();

    void setHeight(int height);

    boolean isUseLrvUrlsIfAvailable();

    void setUseLrvUrlsIfAvailable(boolean useLrvUrlsIfAvailable);

}
