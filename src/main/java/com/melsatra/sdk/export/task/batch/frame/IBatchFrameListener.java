/*
 * Adds an onNext callback to the general export listener, which receives each exported frame
 * sample during a batch frame export.
 */
package com.melsatra.sdk.export.task.batch.frame;

import com.melsatra.arvbmg.exporter.FrameExporterSample;
import com.melsatra.sdk.export.IExportListener;

public interface IBatchFrameListener extends IExportListener {

    /**
     * 回调每一个导出的封面图
     *
     * @param frame 封面图对象
     */
    void onNext(FrameExporterSample frame);
}
