/*
 * Catalogs still-image type and size combinations, each with the device names that support it and
 * a flag marking it as a default. getEnabledList filters by exact device name in declaration
 * order. getByFileFormat matches a FileFormat against that list by width, height and type, and
 * falls back to the first default entry. indexOf turns that match into a position in the same
 * list, and getEnabledSizeStringList builds labels with the same filter and order, so an index
 * selects matching label and entry. getFileFormat converts an entry back into a FileFormat.
 */
package com.lansaren.dimensionplus.panocamera.theta.options;

import android.content.Context;

import com.lansaren.dimensionplus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum AppJPEGFileFormat {

    /**
     * This "raw+" entry is not a default, so a device listing both 6720x3360 entries gets the jpeg
     * one as its default.
     */
    RAW_6720_3360("raw+", 6720, 3360, R.string.image_size_6720_3360, R.string.file_format_raw, false, Arrays.asList("RICOH THETA Z1")),
    JPEG_6720_3360("jpeg", 6720, 3360, R.string.image_size_6720_3360, R.string.file_format_jpeg, true, Arrays.asList("RICOH THETA Z1")),
    JPEG_5376_2688("jpeg", 5376, 2688, R.string.image_size_5376_2688, R.string.file_format_jpeg, true, Arrays.asList("RICOH THETA S" ,"RICOH THETA SC", "RICOH THETA V", "RICOH THETA SC2")),
    JPEG_2048_1024("jpeg", 2048, 1024, R.string.image_size_2048_1024, R.string.file_format_jpeg, false, Arrays.asList("RICOH THETA S", "RICOH THETA SC"));

    public static final String TYPE_RAW = "raw+";
    public static final String TYPE_JPEG = "jpeg";
    private String type;
    private int width;
    private int height;
    private int imageSizeId;
    private int fileFormatId;
    private boolean isDefault;
    /**
     * Device names are compared by exact string equality, so spelling and case must match the
     * names reported for the device.
     */
    private List<String> enabledDevices;
    public static final int MYSETTING_NOT_REFLECTION_JPEG_HEIGHT = 0;

    AppJPEGFileFormat(String type, int width, int height, int imageSizeId, int fileFormatId, boolean isDefault, List<String> enabledDevices) {
        this.type = type;
        this.width = width;
        this.height = height;
        this.imageSizeId = imageSizeId;
        this.fileFormatId = fileFormatId;
        this.isDefault = isDefault;
        this.enabledDevices = enabledDevices;
    }

    /**
     * The codec is not compared. Example: a 2048x1024 jpeg on a device whose list holds only
     * JPEG_5376_2688 finds no exact match and falls back to that entry because it is the default.
     * Returns null when the device has no enabled entries.
     */
    public static AppJPEGFileFormat getByFileFormat(FileFormat fileFormat, String deviceName) {
        List<AppJPEGFileFormat> fileFormatList = getEnabledList(deviceName);
        for (AppJPEGFileFormat format : fileFormatList) {
            if ((fileFormat.getWidth() == format.width) && (fileFormat.getHeight() == format.height) && fileFormat.getType().equals(format.type)) {
                return format;
            }
        }
        for (AppJPEGFileFormat format : fileFormatList) {
            if (format.isDefault) return format;
        }
        return null;
    }

    public String getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getImageSizeName(Context context) {
        return context.getString(imageSizeId);
    }

    public String getFileFormatName(Context context) {
        return context.getString(fileFormatId);
    }

    /**
     * Builds a new FileFormat on each call, with the codec left null.
     */
    public FileFormat getFileFormat() {
        FileFormat fileFormat = new FileFormat();
        fileFormat.setType(type);
        fileFormat.setWidth(width);
        fileFormat.setHeight(height);
        return fileFormat;
    }

    /**
     * Returns the first enabled default in declaration order as a FileFormat, or null for a device
     * name that no entry lists.
     */
    public static FileFormat getDefault(String deviceName) {
        for (AppJPEGFileFormat format : AppJPEGFileFormat.values()) {
            if (format.isEnabled(deviceName) && format.isDefault) {
                return format.getFileFormat();
            }
        }
        return null;
    }

    /**
     * Returns -1 when getByFileFormat gives null, because the enabled list never contains null.
     */
    public static int indexOf(FileFormat fileFormat, String deviceName) {
        return getEnabledList(deviceName).indexOf(AppJPEGFileFormat.getByFileFormat(fileFormat, deviceName));
    }

    public static List<AppJPEGFileFormat> getEnabledList(String deviceName) {
        List<AppJPEGFileFormat> list = new ArrayList<>();
        for (AppJPEGFileFormat format : AppJPEGFileFormat.values()) {
            if (format.isEnabled(deviceName)) {
                list.add(format);
            }
        }
        return list;
    }

    /**
     * Uses the same filter and order as getEnabledList, so element i here labels element i there.
     * The two 6720x3360 entries share one size string, so a device listing both gets that label
     * twice.
     */
    public static String[] getEnabledSizeStringList(Context context, String deviceName) {
        List<String> list = new ArrayList<>();
        for (AppJPEGFileFormat format : AppJPEGFileFormat.values()) {
            if (format.isEnabled(deviceName)) {
                list.add(context.getString(format.imageSizeId));
            }
        }
        return list.toArray(new String[list.size()]);
    }

    public boolean isEnabled(String deviceName) {
        return enabledDevices.contains(deviceName);
    }

    /**
     * True only for JPEG_6720_3360; the other "jpeg"-type entries return false.
     */
    public boolean isJpegFormat() {
        return AppJPEGFileFormat.JPEG_6720_3360 == this;
    }

    public boolean isFineSize() {
        return AppJPEGFileFormat.JPEG_5376_2688 == this;
    }
}
