/*
 * Pairs one exported item, held as a plain Object, with its export result so that both can be
 * passed around as one value.
 */
package com.melsatra.sdk.export.task;

import com.melsatra.sdk.export.IExportTask;

public class GetOneExportResult {
    public Object mOneExport;
    public IExportTask.ExportResult mExportResult;

    public GetOneExportResult(Object oneExport, IExportTask.ExportResult exportResult) {
        mOneExport = oneExport;
        mExportResult = exportResult;
    }
}
