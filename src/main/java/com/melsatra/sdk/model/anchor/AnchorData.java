/*
 * Decodes a little-endian byte array into a list of anchor records and holds each record's type,
 * timestamp format and timestamp entries. Each record is a one-byte type, a four-byte entry count,
 * then the entries: two longs per entry for the duration type, one long for any other type.
 * Decoding stops when fewer than five bytes remain or when a record's count exceeds the bytes
 * left.
 */
package com.melsatra.sdk.model.anchor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class AnchorData {

    public static final int HIGH_LIGHT_POINT = 1; //高光点
    public static final int HIGH_LIGHT_DURATION = 2; //分段高光
    public static final int LOOK_AT_TYPE_1 = 3; //LookAt
    public static final int LOOK_AT_TYPE_2 = 4; //LookAt

    public static final int TIMESTAMP_TYPE_CAMERA = 0; //时间格式为 相机时间
    public static final int TIMESTAMP_TYPE_VIDEO = 1; //时间格式为 分割后视频的时间

    private static final int MIN_DATA_SIZE = 5; // 1 byte type + 4 bytes count

    /**
     * 高光类型
     */
    private int mType;

    /**
     * 时间格式类型
     */
    private int mTimestampType;

    /**
     * 时间戳列表
     */
    private List<Long[]> mTimestampList;

    public int getType() {
        return mType;
    }

    public int getTimestampType() {
        return mTimestampType;
    }

    public void setTimestampType(int timestampType) {
        this.mTimestampType = timestampType;
    }

    public List<Long[]> getTimestampList() {
        return mTimestampList;
    }

    public void setTimestampList(List<Long[]> timestampList) {
        this.mTimestampList = timestampList;
    }

    /**
     * A null array yields an empty list, not null, and every record decoded here starts out marked
     * as camera time.
     */
    public static ArrayList<AnchorData> ByteArray2AnchorData(byte[] data) {
        if (data == null) {
            return new ArrayList<>();
        }
        ArrayList<AnchorData> list = new ArrayList();
        ByteBuffer byteBuffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int size = byteBuffer.limit();
        while (byteBuffer.position() + MIN_DATA_SIZE <= size) {
            byte type = byteBuffer.get();
            int count = byteBuffer.getInt();
            // Entry width is 16 bytes for HIGH_LIGHT_DURATION and 8 bytes for every other type
            // byte, including values not defined as constants.
            int entrySize = type != HIGH_LIGHT_DURATION ? Long.BYTES : 2 * Long.BYTES;
            // Clamps the count to the whole entries still in the buffer and to zero: with type 2,
            // count 10 and 24 bytes left, 24 / 16 = 1 entry is read, and a negative count reads
            // none.
            int capacity = Math.max(0, Math.min(count, byteBuffer.remaining() / entrySize));
            ArrayList<Long[]> timestampList = new ArrayList<>(capacity);

            for (int i = 0; i < capacity; i++) {
                if (type != HIGH_LIGHT_DURATION) {
                    timestampList.add(new Long[]{byteBuffer.getLong()});
                } else {
                    timestampList.add(new Long[]{byteBuffer.getLong(), byteBuffer.getLong()});
                }
            }

            AnchorData anchorData = new AnchorData();
            // The type byte is signed, so byte values above 127 are stored here as negative ints.
            anchorData.mType = type;
            anchorData.mTimestampType = TIMESTAMP_TYPE_CAMERA; //默认为 相机时间
            anchorData.mTimestampList = timestampList;
            list.add(anchorData);
            // A short record means the buffer ended partway through its entries, so the few bytes
            // left after it are not parsed.
            if (capacity < count) {
                break;
            }
        }
        return list;
    }

}
