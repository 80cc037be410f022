/*
 * Holds the type, size and codec of an image file format and compares two instances field by
 * field.
 */
package com.lansaren.android.module.device.osc.imp.theta.options;

import java.io.Serializable;

/**
 * 撮影した画像のファイルフォーマットを扱うクラス.
 */
public class FileFormat implements Serializable {

    private String type;
    private Integer width;
    private Integer height;
    private String _codec;

    /**
     * コンストラクター.
     */
    public FileFormat() {
    }

    /**
     * コピーコンストラクター.
     *
     * @param other コピー元のFileFormat
     */
    public FileFormat(FileFormat other) {
        type = other.getType();
        // intValue() unboxes, so copying a FileFormat with a null width or height throws
        // NullPointerException.
        width = other.getWidth().intValue();
        height = other.getHeight().intValue();
        _codec = other.getCodec();
    }

    /**
     * コンストラクター.
     *
     * @param type   ファイルの種類
     * @param width  次元1
     * @param height 次元2
     */
    public FileFormat(String type, int width, int height, String codec) {
        this.type = type;
        this.width = width;
        this.height = height;
        _codec = codec;
    }

    /**
     * 引数のFileFormatと同じ場合はtrueを返す.
     *
     * @param other equal対象のFileFormat
     * @return trueの時. 一致
     */
    public boolean equal(FileFormat other) {
        // type, height and width are compared with equals called on this object's fields. A null
        // type, height or width here throws NullPointerException, while a null on the other side
        // just gives false.
        boolean _typeM = type.equals(other.type);
        // Codecs match when both are null or both are equal strings. For example, jpeg 5376 x 2688
        // with no codec against the same format with a codec set gives false.
        boolean _codecM = (_codec == null && other._codec == null)
                || (_codec != null && other._codec != null && _codec.equals(other._codec));
        boolean _heightM = height.equals(other.height);
        boolean _widthM = width.equals(other.width);
        return _typeM && _codecM && _heightM && _widthM;
    }

    public String getCodec() {
        return _codec;
    }

    public Integer getHeight() {
        return height;
    }

    public String getType() {
        return type;
    }

    public Integer getWidth() {
        return width;
    }

    public void setCodec(String codec) {
        _codec = codec;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public int describeContents() {
        return 0;
    }
}
