/*
 * Supplies a record list with a separate check for whether record data is present, plus the
 * source's file type.
 */
package com.melsatra.sdk.ui.player.delegate.params;

import com.melsatra.sdk.model.FileType;
import com.melsatra.sdk.ui.player.params.Record;

import java.util.List;

public interface IPivotPointParams {

    boolean containsRecordListData();

    List<Record> getRecordList();

    FileType getFileType();

}
