/*
 * Describes an image format by type string, width, height and optional codec. equal compares all
 * four fields and treats two null codecs as equal.
 */
package com.lansaren.dimensionplus.panocamera.theta.options;

import java.io.Serializable;

/**
 * Image format.
 */
public class FileFormat implements Serializable  {

    /**
     * The file format of the image.
     */
    private String type;
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }

    public Integer getWidth() {
        return width;
    }
    public void setWidth(Integer width) {
        this.width = width;
    }
    private Integer width;
    private Integer height;

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public String getCodec() {
        return _codec;
    }

    public void setCodec(String _codec) {
        this._codec = _codec;
    }


    private String _codec;

    public FileFormat() {}

    /**
     * Throws NullPointerException if this instance's type, height or width is null. Example: two
     * "jpeg" 5376x2688 formats are equal when both codecs are null, and unequal when only one has
     * a codec.
     */
    public boolean equal(FileFormat fileFormat) {
        boolean result = this.type.equals(fileFormat.type);
        boolean codecEqual = (this._codec == null && fileFormat._codec == null
                || (this._codec != null && fileFormat._codec != null
                && this._codec.equals(fileFormat._codec)));
        boolean heightEqual = this.height.equals(fileFormat.height);
        boolean widthEqual = this.width.equals(fileFormat.width);
        return result && codecEqual && heightEqual && widthEqual;
    }

    /**
     * Unboxes the source width and height, so both must be non-null or the copy throws.
     */
    public FileFormat(FileFormat format) {
        this.type = format.getType();
        this.width = format.getWidth().intValue();
        this.height = format.getHeight().intValue();
        this._codec = format.getCodec();
    }

    public FileFormat(String type, int width, int height, String codec) {
        this.type = type;
        this.width = width;
        this.height = height;
        this._codec = codec;
    }

    public int describeContents() {
        return 0;
    }

}
