/*
 * Decodes fixed-size little-endian exposure records, each starting with an 8-byte long timestamp
 * followed by an 8-byte double shutter speed; recordSize is the stride, so any bytes past the
 * first 16 of a record are skipped.
 */
package com.melsatra.sdk.model.exposure;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class ExposureData {

    public long timestamp;
    public double shutterSpeeds;

    public static List<ExposureData> ByteArray2ExposureData(byte[] data, int recordSize) {
        if (data == null) {
            return new ArrayList<>();
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        List<ExposureData> exposureDataList = new ArrayList<ExposureData>();
        // Integer division drops a trailing partial record: 40 bytes with a recordSize of 16 give
        // 2 records, and a recordSize of 0 throws ArithmeticException.
        int length = data.length / recordSize;
        for (int j = 0; j < length; j++) {
            ExposureData exposureData = new ExposureData();
            // Absolute reads leave the buffer position unchanged, so each record is located by its
            // offset j * recordSize alone.
            exposureData.timestamp = byteBuffer.getLong(j * recordSize);
            exposureData.shutterSpeeds = byteBuffer.getDouble(j * recordSize + 8);
            exposureDataList.add(exposureData);
        }
        return exposureDataList;
    }

}
