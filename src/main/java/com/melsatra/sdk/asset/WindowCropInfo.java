/*
 * Stores a source width and height and a destination width and height, and converts them to and
 * from 16 bytes holding four little-endian ints at offsets 0, 4, 8 and 12, using ByteConvertUtils.
 * toBytes and the byte constructor use the same order, so encoding and then decoding gives back
 * equal values.
 */
package com.melsatra.sdk.asset;

/**
 * 窗口裁剪比例
 */
public class WindowCropInfo {

    private int srcWidth;   // 原始宽度
    private int srcHeight;  // 原始高度
    private int desWidth;   // 目标宽度
    private int desHeight;  // 目标高度

    public WindowCropInfo() {
    }

    /**
     * Example: bytes starting {0x80, 0x07, 0x00, 0x00} give srcWidth 0x0780 = 1920; a field whose
     * four bytes lie past the end of the array stays 0.
     */
    public WindowCropInfo(byte[] bytes) {
        this.srcWidth = ByteConvertUtils.bytes2Int(bytes);
        this.srcHeight = ByteConvertUtils.bytes2Int(bytes, 4);
        this.desWidth = ByteConvertUtils.bytes2Int(bytes, 8);
        this.desHeight = ByteConvertUtils.bytes2Int(bytes, 12);
    }

    /**
     * The offsets here must match those the constructor reads, or a round trip would swap or
     * corrupt fields.
     */
    public byte[] toBytes() {
        byte[] bytes = new byte[16];
        System.arraycopy(ByteConvertUtils.int2Bytes(this.srcWidth), 0, bytes, 0, 4);
        System.arraycopy(ByteConvertUtils.int2Bytes(this.srcHeight), 0, bytes, 4, 4);
        System.arraycopy(ByteConvertUtils.int2Bytes(this.desWidth), 0, bytes, 8, 4);
        System.arraycopy(ByteConvertUtils.int2Bytes(this.desHeight), 0, bytes, 12, 4);
        return bytes;
    }

    /**
     * 获取原始宽度
     */
    public int getSrcWidth() {
        return this.srcWidth;
    }

    /**
     * 设置原始宽度
     */
    public void setSrcWidth(int srcWidth) {
        this.srcWidth = srcWidth;
    }

    /**
     * 获取原始高度
     */
    public int getSrcHeight() {
        return this.srcHeight;
    }

    /**
     * 设置原始高度
     */
    public void setSrcHeight(int srcHeight) {
        this.srcHeight = srcHeight;
    }

    /**
     * 获取目标宽度
     */
    public int getDesWidth() {
        return this.desWidth;
    }

    /**
     * 设置目标宽度
     */
    public void setDesWidth(int desWidth) {
        this.desWidth = desWidth;
    }

    /**
     * 获取目标高度
     */
    public int getDesHeight() {
        return this.desHeight;
    }

    /**
     * 设置目标高度
     */
    public void setDesHeight(int desHeight) {
        this.desHeight = desHeight;
    }
}
