/*
 * Turns a byte array into a list of timestamps, one for each 8-byte little-endian long.
 */
package com.melsatra.sdk.model.timelapse;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class TimeLapseData {

    private long mTimestamp;

    public long getTimestamp() {
        return mTimestamp;
    }

    public static ArrayList<TimeLapseData> ByteArray2TimelapseData(byte[] data) {
        // A null array gives an empty list rather than null.
        if (data == null) {
            return new ArrayList<>();
        }

        ArrayList<TimeLapseData> timeLapseDatas = new ArrayList<>();
        ByteBuffer byteBuffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        final int limit = byteBuffer.limit();
        // Stops once fewer than 8 bytes remain, so trailing bytes are ignored: 20 bytes give two
        // entries and drop the last 4.
        while (byteBuffer.position() + 8 <= limit) {
            TimeLapseData timeLapseData = new TimeLapseData();
            timeLapseData.mTimestamp = byteBuffer.getLong();
            timeLapseDatas.add(timeLapseData);
        }

        return timeLapseDatas;
    }

}
